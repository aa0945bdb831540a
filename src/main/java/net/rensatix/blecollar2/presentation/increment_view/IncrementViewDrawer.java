/*
 * Draws the stepper and works out its height from IncrementViewModel. The paints are created once
 * here and are public, so IncrementView can recolor the button backgrounds on press, while the
 * number paints are recolored on every draw according to the alert state. The column is
 * viewModel.width wide with padding on each side. The plus button is a circle merged with a
 * rectangle, so it is round on top and flat where it meets the number column. The minus button
 * mirrors it at the bottom, and the numbers are stacked between them, one incrementHeight per row.
 */
package net.rensatix.blecollar2.presentation.increment_view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class IncrementViewDrawer {
    private IncrementViewModel viewModel;
    public Paint plusButtonBackgroundPaint;
    public Paint minusButtonBackgroundPaint;
    public Paint buttonIconPaint;
    public Paint numberBackgroundPaint;
    public Paint numberDefaultPaint;
    public Paint numberActivePaint;
    /**
     * Half the column width, used as the margin on both sides and above the plus button.
     */
    public float padding;

    public IncrementViewDrawer(IncrementViewModel viewModel) {
        this.viewModel = viewModel;
        plusButtonBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        plusButtonBackgroundPaint.setColor(viewModel.buttonColor);
        plusButtonBackgroundPaint.setStyle(Paint.Style.FILL);

        minusButtonBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minusButtonBackgroundPaint.setColor(viewModel.buttonColor);
        minusButtonBackgroundPaint.setStyle(Paint.Style.FILL);

        buttonIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonIconPaint.setColor(viewModel.buttonIconColor);
        buttonIconPaint.setStyle(Paint.Style.FILL);

        numberBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberBackgroundPaint.setColor(viewModel.numberLineBackgroundColor);
        numberBackgroundPaint.setStrokeWidth(6);

        numberDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberDefaultPaint.setColor(viewModel.numberInactiveColor);
        numberDefaultPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        numberDefaultPaint.setTextSize(viewModel.textSize);
        numberDefaultPaint.setStyle(Paint.Style.FILL);

        numberActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberActivePaint.setColor(viewModel.numberActiveColor);
        numberActivePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        numberActivePaint.setTextSize(viewModel.textSize);
        numberActivePaint.setStyle(Paint.Style.FILL);

        padding = viewModel.width * 0.5f;
    }

    public void draw(Canvas canvas) {
        float controlHeight = this.getControlHeight();
        float incrementHeight = this.getIncrementHeight();

        // Draw the top "plus" button
        canvas.drawCircle(((viewModel.width + padding * 2)/2), ((viewModel.width + padding * 2)/2), viewModel.width/2f, plusButtonBackgroundPaint);
        // The circle's center is (width + 2*padding)/2, which is padding + width/2 on both axes.
        // This rectangle fills the circle's lower half down to width + padding, squaring off the
        // button's bottom edge.
        canvas.drawRect(padding, ((viewModel.width + padding * 2)/2), viewModel.width+padding, viewModel.width+padding, plusButtonBackgroundPaint);

        // Draw the "plus" sign
        canvas.drawRect( ((viewModel.width + padding*2)/2)-(viewModel.width*0.5f)/2, ((viewModel.width + padding*2)/2)-(viewModel.width*0.09f)/2, ((viewModel.width + padding*2)/2)+(viewModel.width*0.5f)/2, ((viewModel.width + padding*2)/2)+(viewModel.width*0.09f)/2, buttonIconPaint);
        // Together with the bar above, this forms a cross of 0.5*width by 0.09*width bars centered
        // on the plus circle.
        canvas.drawRect( ((viewModel.width + padding*2)/2)-(viewModel.width*0.09f)/2, ((viewModel.width + padding*2)/2)-(viewModel.width*0.5f)/2, ((viewModel.width + padding*2)/2)+(viewModel.width*0.09f)/2, ((viewModel.width + padding*2)/2)+(viewModel.width*0.5f)/2, buttonIconPaint);

        // Draw the number column background
        if(viewModel.alertValue > 0 && viewModel.alertValue <= viewModel.value) {
            // Alert coloring needs a positive alertValue that the value has reached: alert 7 with
            // value 8 turns it on, and alertValue 0 switches it off.
            numberBackgroundPaint.setColor(viewModel.numberBackgroundColorWhenAlert);
        } else {
            numberBackgroundPaint.setColor(viewModel.numberLineBackgroundColor);
        }
        // The column runs from the bottom of the plus button (width + padding) to controlHeight -
        // width.
        canvas.drawRect(padding, viewModel.width + padding, viewModel.width+padding, controlHeight - viewModel.width, numberBackgroundPaint );

        // Draw the number or condensed value
        if(viewModel.isCondensed) {
            // Draw condensed value
            String text = Integer.toString(viewModel.value);
            // The text is measured with the default paint but drawn with the active one; both
            // share the same typeface and size, so the centering matches.
            float textWidth = numberDefaultPaint.measureText(text);
            if(viewModel.alertValue > 0 && viewModel.alertValue <= viewModel.value) {
                numberActivePaint.setColor(viewModel.numberAlertColor);
            } else {
                numberActivePaint.setColor(viewModel.numberActiveColor);
            }
            // The single value's baseline sits one increment below the top of the column.
            canvas.drawText(text, ((viewModel.width + padding * 2)/2)-(textWidth/2), viewModel.width+padding+incrementHeight, numberActivePaint);

        } else {
            // Draw every value from the upper to the lower bound
            int idx = 0;
            // Rows go from top to bottom, from upperBound down by step. Bounds 0..10 with step 2
            // give 10, 8, 6, 4, 2, 0 at idx 0..5. A step that does not divide the range stops
            // above lowerBound.
            for (int i = viewModel.upperBound; i >= viewModel.lowerBound; i -= viewModel.step) {
                String text = Integer.toString(i);
                float textWidth = numberDefaultPaint.measureText(text);
                // Values at or below the current value are highlighted, and those at or above a
                // positive alertValue get the alert color. With value 6 and alert 4, 10 and 8 are
                // default, 6 and 4 are alert, and 2 and 0 are active.
                if (i <= viewModel.value) {
                    if (viewModel.alertValue > 0 && i >= viewModel.alertValue) {
                        numberActivePaint.setColor(viewModel.numberAlertColor);
                    } else {
                        numberActivePaint.setColor(viewModel.numberActiveColor);
                    }
                    // Row idx has its baseline at width + padding + (idx + 1)*incrementHeight.
                    canvas.drawText(text, ((viewModel.width + padding * 2)/2)-(textWidth/2), viewModel.width+padding+(idx*incrementHeight)+incrementHeight, numberActivePaint);
                } else {
                    canvas.drawText(text, ((viewModel.width + padding * 2)/2)-(textWidth/2), viewModel.width+padding+(idx*incrementHeight)+incrementHeight, numberDefaultPaint);
                }
                idx++;
            }
        }

        // Draw the bottom "minus" button
        canvas.drawCircle(((viewModel.width + padding * 2)/2), controlHeight-((viewModel.width + padding * 2)/2), viewModel.width/2f, minusButtonBackgroundPaint);
        // The mirror of the plus button: the rectangle runs from the column's end down to the
        // circle's center, so the minus button is flat on top.
        canvas.drawRect(padding, controlHeight - viewModel.width - padding, viewModel.width+padding, controlHeight-((viewModel.width + padding * 2)/2), minusButtonBackgroundPaint);

        // Draw the "minus" sign
        canvas.drawRect( ((viewModel.width + padding*2)/2)-(viewModel.width*0.5f)/2, controlHeight-((viewModel.width + padding*2)/2)-(viewModel.width*0.09f)/2, ((viewModel.width + padding*2)/2)+(viewModel.width*0.5f)/2, controlHeight-((viewModel.width + padding*2)/2)+(viewModel.width*0.09f)/2, buttonIconPaint);

    }

    // Drawing Helpers
    public float getControlHeight() {
        // Condensed mode reserves room for a single row, whatever the bounds.
        if(viewModel.isCondensed) {
            return getControlHeightForIncrements(1);
        } else {
            return getControlHeightForIncrements(getNumberOfIncrements());
        }
    }

    private float getControlHeightForIncrements(int incrementCount) {
        // The increment height is cast to int before multiplying and halving. For textSize 30,
        // width 60, padding 30 and 6 rows: 52*6 + 120 + 52/2 + 66 = 312 + 120 + 26 + 66 = 524.
        return (int)getIncrementHeight() * incrementCount + viewModel.width * 2 + (int)getIncrementHeight()/2 + padding*2.2f;
    }

    private float getIncrementHeight() {
        // Each row is 1.75 times the text size.
        return viewModel.textSize * 1.75f;
    }

    private int getNumberOfIncrements() {
        // The subtraction and division are integer, so the quotient is already truncated before
        // Math.ceil: bounds 0..10 with step 3 give 3 + 1 = 4 rows, matching the 10, 7, 4, 1 the
        // draw loop prints.
        return (int) Math.ceil((viewModel.upperBound - viewModel.lowerBound) / viewModel.step) + 1;
    }
}
