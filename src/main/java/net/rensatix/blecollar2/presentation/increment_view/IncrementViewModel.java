/*
 * Holds the settings of an increment view, filled from XML layout attributes. A caller builds it
 * with a Context, which also fixes the screen density used for scaling, then calls loadAttributes
 * once with the view's AttributeSet. That method reads the styled attributes into the public
 * fields one loader at a time and then recycles the array. Each loader falls back to its DEFAULT_
 * constant both when the attribute is absent and when reading it throws, so every field ends with
 * a value. Sizes pass through convertDipsToPixels, while integers, flags and colours are stored as
 * read.
 */
package net.rensatix.blecollar2.presentation.increment_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import net.rensatix.blecollar2.R;

public class IncrementViewModel {

    public static final boolean DEFAULT_IS_CONDENSED = false;
    public static final int DEFAULT_LOWER_BOUND = 1;
    public static final int DEFAULT_UPPER_BOUND = 10;
    public static final int DEFAULT_VALUE = 5;
    public static final int DEFAULT_ALERT_VALUE = 0;
    public static final int DEFAULT_STEP = 1;
    /**
     * Given in density-independent pixels; loadWidth scales it, so 28 at densityDpi 320 becomes 56
     * pixels.
     */
    public static final int DEFAULT_SEGMENT_WIDTH = 28;
    /**
     * Also in dips; loadTextSize scales it and truncates, so 10 at densityDpi 240 gives 15.
     */
    public static final int DEFAULT_NUMBER_SIZE = 10;
    /**
     * Colour defaults are packed ARGB ints, the same form TypedArray.getColor returns.
     */
    public static final int DEFAULT_BUTTON_COLOR = 0xff436085;
    public static final int DEFAULT_BUTTON_TAP_COLOR = 0xff364e6b;
    public static final int DEFAULT_BUTTON_ICON_COLOR = 0xffc1c7d0;
    public static final int DEFAULT_NUMBER_LINE_BACKGROUND_COLOR = 0xffe8e8e8;
    public static final int DEFAULT_NUMBER_LINE_BACKGROUND_COLOR_WHEN_ALERT = 0xffe8e8e8;
    public static final int DEFAULT_NUMBER_ACTIVE_COLOR = 0xff1b457a;
    public static final int DEFAULT_NUMBER_INACTIVE_COLOR = 0xffababab;
    public static final int DEFAULT_NUMBER_ALERT_COLOR = 0xffab1d1d;

    /**
     * Starts at 1 from the constructor and is replaced by the attribute or DEFAULT_VALUE once
     * loadAttributes runs.
     */
    public int value;

    public boolean isCondensed;

    /**
     * The bounds are stored exactly as the attributes give them, without being compared to value
     * or to each other.
     */
    public int lowerBound;

    public int upperBound;

    public int alertValue;

    public int step;

    /**
     * width and textSize hold values already scaled by convertDipsToPixels, not the raw attribute
     * numbers.
     */
    public float width;

    /**
     * Pixel size after the scaled float is cast to int, so fractional pixels are dropped.
     */
    public int textSize;

    public int buttonColor;

    public int buttonTapColor;

    public int buttonIconColor;

    public int numberLineBackgroundColor;

    public int numberBackgroundColorWhenAlert;

    public int numberActiveColor;

    public int numberInactiveColor;

    public int numberAlertColor;

    private Context context;
    /**
     * Holds densityDpi (dots per inch, with 160 as the baseline), not the DisplayMetrics.density
     * scale factor; convertDipsToPixels divides by 160 to turn it into a scale.
     */
    private float density;

    public IncrementViewModel(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().densityDpi;
        this.value = 1;
    }

    public void loadAttributes(AttributeSet attrs) {
        // Resolves the view's attributes against the IncrementView styleable with no default style
        // attribute or resource, so only values set in the layout or through the theme are found.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.IncrementView,
                0, 0);

        // Each loader writes one field and reads nothing another loader sets, so their order among
        // themselves does not matter, but all must run before recycle.
        loadValue(typedArray);
        loadIsCondensed(typedArray);
        loadLowerBound(typedArray);
        loadUpperBound(typedArray);
        loadAlertValue(typedArray);
        loadStep(typedArray);
        loadWidth(typedArray);
        loadTextSize(typedArray);
        loadButtonColor(typedArray);
        loadButtonTapColor(typedArray);
        loadButtonIconColor(typedArray);
        loadNumberLineBackgroundColor(typedArray);
        loadNumberBackgrounndColorWhenAlert(typedArray);
        loadNumberActiveColor(typedArray);
        loadNumberInactiveColor(typedArray);
        loadNumberAlertColor(typedArray);

        // Returns the array to the framework's pool; it must not be read after this, which is why
        // every loader runs first.
        typedArray.recycle();
    }

    private void loadValue(TypedArray typedArray) {
        // If the attribute holds something getInteger cannot convert, the call throws and the
        // catch keeps DEFAULT_VALUE instead; each loader below follows the same pattern with its
        // own default.
        try {
            this.value = typedArray.getInteger(R.styleable.IncrementView_value, DEFAULT_VALUE);
        } catch (Exception e) {
            this.value = DEFAULT_VALUE;
        }
    }

    private void loadIsCondensed(TypedArray typedArray) {
        try {
            this.isCondensed = typedArray.getBoolean(R.styleable.IncrementView_isCondensed, DEFAULT_IS_CONDENSED);
        } catch (Exception e) {
            this.isCondensed = DEFAULT_IS_CONDENSED;
        }
    }

    private void loadLowerBound(TypedArray typedArray) {
        try {
            this.lowerBound = typedArray.getInteger(R.styleable.IncrementView_lowerBound, DEFAULT_LOWER_BOUND);
        } catch (Exception e) {
            this.lowerBound = DEFAULT_LOWER_BOUND;
        }
    }

    private void loadUpperBound(TypedArray typedArray) {
        try {
            this.upperBound = typedArray.getInteger(R.styleable.IncrementView_upperBound, DEFAULT_UPPER_BOUND);
        } catch (Exception e) {
            this.upperBound = DEFAULT_UPPER_BOUND;
        }
    }

    private void loadAlertValue(TypedArray typedArray) {
        try {
            this.alertValue = typedArray.getInteger(R.styleable.IncrementView_alertValue, DEFAULT_ALERT_VALUE);
        } catch (Exception e) {
            this.alertValue = DEFAULT_ALERT_VALUE;
        }
    }

    private void loadStep(TypedArray typedArray) {
        try {
            this.step = typedArray.getInteger(R.styleable.IncrementView_step, DEFAULT_STEP);
        } catch (Exception e) {
            this.step = DEFAULT_STEP;
        }
    }

    private void loadWidth(TypedArray typedArray) {
        try {
            // The attribute is read as an integer dip count and then scaled, so a layout value of
            // 40 at densityDpi 480 gives 120 pixels.
            this.width = convertDipsToPixels(typedArray.getInteger(R.styleable.IncrementView_segmentWidth, DEFAULT_SEGMENT_WIDTH));
        } catch (Exception e) {
            this.width = convertDipsToPixels(DEFAULT_SEGMENT_WIDTH);
        }
    }

    private void loadTextSize(TypedArray typedArray) {
        try {
            // The cast truncates: 10 dips at densityDpi 200 is 12.5 and becomes 12.
            this.textSize = (int) convertDipsToPixels(typedArray.getInteger(R.styleable.IncrementView_numberSize, DEFAULT_NUMBER_SIZE));
        } catch (Exception e) {
            this.textSize = (int) convertDipsToPixels(DEFAULT_NUMBER_SIZE);
        }
    }

    private void loadButtonColor(TypedArray typedArray) {
        try {
            this.buttonColor = typedArray.getColor(R.styleable.IncrementView_buttonColor, DEFAULT_BUTTON_COLOR);
        } catch (Exception e) {
            this.buttonColor = DEFAULT_BUTTON_COLOR;
        }
    }

    private void loadButtonTapColor(TypedArray typedArray) {
        try {
            this.buttonTapColor = typedArray.getColor(R.styleable.IncrementView_buttonTapColor, DEFAULT_BUTTON_TAP_COLOR);
        } catch (Exception e) {
            this.buttonTapColor = DEFAULT_BUTTON_TAP_COLOR;
        }
    }

    private void loadButtonIconColor(TypedArray typedArray) {
        try {
            this.buttonIconColor = typedArray.getColor(R.styleable.IncrementView_buttonIconColor, DEFAULT_BUTTON_ICON_COLOR);
        } catch (Exception e) {
            this.buttonIconColor = DEFAULT_BUTTON_ICON_COLOR;
        }
    }

    private void loadNumberLineBackgroundColor(TypedArray typedArray) {
        try {
            this.numberLineBackgroundColor = typedArray.getColor(R.styleable.IncrementView_numberLineBackgroundColor, DEFAULT_NUMBER_LINE_BACKGROUND_COLOR);
        } catch (Exception e) {
            this.numberLineBackgroundColor = DEFAULT_NUMBER_LINE_BACKGROUND_COLOR;
        }
    }

    private void loadNumberBackgrounndColorWhenAlert(TypedArray typedArray) {
        try {
            this.numberBackgroundColorWhenAlert = typedArray.getInteger(R.styleable.IncrementView_numberBackgroundColorWhenAlert, DEFAULT_NUMBER_LINE_BACKGROUND_COLOR_WHEN_ALERT);
        } catch (Exception e) {
            this.numberBackgroundColorWhenAlert = DEFAULT_NUMBER_LINE_BACKGROUND_COLOR_WHEN_ALERT;
        }
    }

    private void loadNumberActiveColor(TypedArray typedArray) {
        try {
            this.numberActiveColor = typedArray.getColor(R.styleable.IncrementView_numberActiveColor, DEFAULT_NUMBER_ACTIVE_COLOR);
        } catch (Exception e) {
            this.numberActiveColor = DEFAULT_NUMBER_ACTIVE_COLOR;
        }
    }

    private void loadNumberInactiveColor(TypedArray typedArray) {
        try {
            this.numberInactiveColor = typedArray.getColor(R.styleable.IncrementView_numberInactiveColor, DEFAULT_NUMBER_INACTIVE_COLOR);
        } catch (Exception e) {
            this.numberInactiveColor = DEFAULT_NUMBER_INACTIVE_COLOR;
        }
    }

    private void loadNumberAlertColor(TypedArray typedArray) {
        try {
            this.numberAlertColor = typedArray.getColor(R.styleable.IncrementView_numberAlertColor, DEFAULT_NUMBER_ALERT_COLOR);
        } catch (Exception e) {
            this.numberAlertColor = DEFAULT_NUMBER_ALERT_COLOR;
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so one dip is one pixel at 160 dpi and 1.5
     * pixels at 240.
     */
    private float convertDipsToPixels(float dips) {
        return dips * density / 160f;
    }
}
