/*
 * Callback for an ObservableScrollView's scroll changes, given new and previous offsets.
 */
package net.rensatix.blecollar2.presentation.observable_scroll_view;

public interface ScrollViewListener
{
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int old_x, int old_y);
}
