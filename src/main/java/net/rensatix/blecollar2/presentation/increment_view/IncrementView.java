/*
 * A vertical stepper control with a plus button at the top, a column of values in the middle and a
 * minus button at the bottom. Its state lives in an IncrementViewModel loaded from the XML
 * attributes. IncrementViewDrawer does the drawing and sizing, while this view handles touches and
 * changes the value. A press in the upper half counts as plus and one in the lower half as minus.
 * The listener can veto a press and is told of every value change, and press feedback works by
 * recoloring the drawer's public paints and then redrawing.
 */
package net.rensatix.blecollar2.presentation.increment_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IncrementView extends View {
    private IncrementViewDrawer drawer;
    private IncrementViewModel viewModel;
    private IncrementViewListener listener;
    private boolean isPlusButtonDown;
    protected Context context;

    public IncrementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        viewModel = new IncrementViewModel(context);
        viewModel.loadAttributes(attrs);
        drawer = new IncrementViewDrawer(viewModel);
    }

    public void incrementValue() {
        // Clamps to upperBound: value 8, step 3, upper 10 gives 10. At 10 nothing changes and the
        // listener is not called, but the view still redraws.
        int newValue = Math.min(viewModel.value + viewModel.step, viewModel.upperBound);
        if (newValue != viewModel.value) {
            viewModel.value = newValue;
            if (null != listener) {
                listener.onValueChanged(viewModel.value);
            }
        }
        redrawView();
    }

    public void decrementValue() {
        int newValue = Math.max(viewModel.value - viewModel.step, viewModel.lowerBound);
        if (newValue != viewModel.value) {
            viewModel.value = newValue;
            if (null != listener) {
                listener.onValueChanged(viewModel.value);
            }
        }
        redrawView();
    }

    /**
     * Out-of-range values are ignored silently; an in-range value notifies the listener even when
     * it equals the current value.
     */
    public void setValue(int value) {
        if (value >= viewModel.lowerBound && value <= viewModel.upperBound) {
            viewModel.value = value;
            if (null != listener) {
                listener.onValueChanged(viewModel.value);
            }
            redrawView();
        }
    }

    public int getValue() {
        return viewModel.value;
    }

    public void setIncrementViewListener(IncrementViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the size always comes from the model and the drawer.
        setMeasuredDimension(this.getControlWidth(), (int)this.drawer.getControlHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The split is at half the drawer's height: with height 400, a touch at y 150 is plus.
            isPlusButtonDown = event.getY() < this.drawer.getControlHeight() / 2.0f;
            if (isPlusButtonDown) {
                plusButtonDown();
            } else {
                minusButtonDown();
            }
        } else {
            // ACTION_UP restores the button that the touch went down on, wherever it lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isPlusButtonDown) {
                    plusButtonUp();
                } else {
                    minusButtonUp();
                }
            }
            // Other actions fall through to the superclass, while ACTION_DOWN returns true so the
            // later ACTION_UP is delivered here.
            return super.onTouchEvent(event);
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        this.drawer.draw(canvas);
    }

    // Click handlers
    public void plusButtonDown() {
        this.drawer.plusButtonBackgroundPaint.setColor(viewModel.buttonTapColor);
        // With no listener the value always steps; a listener returning false skips the step, but
        // the button still shows its tap color.
        if (null == listener || listener.onIncrementButtonPressed()) {
            incrementValue();
        }
        redrawView();
    }

    public void plusButtonUp() {
        this.drawer.plusButtonBackgroundPaint.setColor(viewModel.buttonColor);
        redrawView();
    }

    public void minusButtonDown() {
        this.drawer.minusButtonBackgroundPaint.setColor(viewModel.buttonTapColor);
        if (null == listener || listener.onDecrementButtonPressed()) {
            decrementValue();
        }
        redrawView();
    }

    public void minusButtonUp() {
        this.drawer.minusButtonBackgroundPaint.setColor(viewModel.buttonColor);
        redrawView();
    }

    /**
     * invalidate repaints the control, and requestLayout makes onMeasure run again.
     */
    private void redrawView() {
        invalidate();
        requestLayout();
    }

    public int getControlWidth() {
        // Padding is half the width on each side, so the control is twice the button width: width
        // 60 gives 60 + 30*2 = 120.
        return (int)(viewModel.width + (this.drawer.padding * 2));
    }

    public int getControlHeight() {
        return (int) this.drawer.getControlHeight();
    }

}
