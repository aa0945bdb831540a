/*
 * Callbacks from IncrementView: value changes, and press checks where false skips the step.
 */
package net.rensatix.blecollar2.presentation.increment_view;

public interface IncrementViewListener {
    void onValueChanged(int newValue);
    boolean onIncrementButtonPressed();
    boolean onDecrementButtonPressed();
}
