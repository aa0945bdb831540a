/*
 * Places the main screen's buttons and increment control by percentages of the content area, so
 * the layout scales with screen size. Each method sizes a view through its RelativeLayout params,
 * then sets X and Y so the view's centre lands on the target point, then brings it to the front.
 * The button layout mode picks which button gets the background ring and at which height the
 * increment control sits. Handedness mirrors the tertiary button and the increment control left to
 * right. Every view passed in must have RelativeLayout params, since they are cast to that type.
 */
package net.rensatix.blecollar2.presentation.utility;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.increment_view.IncrementView;

public class ButtonPositioners
{
    static String TAG = "ButtonPositioner";

    // Primary Button Constants
    private static final int BUTTON_BORDER = 75;
    /**
     * Diameters and X values below are percentages of content width, and Y values are percentages
     * of content height. BUTTON_BORDER above is instead added in pixels to a computed diameter.
     */
    private static final int PRIMARY_DIAMETER= 54;
    private static final int PRIMARY_Y = 62;

    // Secondary Button Constants
    private static final int SECONDARY_DIAMETER = 30;
    private static final int SECONDARY_Y = 22;


    // Tertiary Button Constants
    private static final int TERTIARY_DIAMETER = 22;
    private static final int TERTIARY_Y = 37;
    /**
     * Used as is for right-handed users and mirrored to 100 - 82 = 18 for left-handed ones.
     */
    private static final int TERTIARY_X = 82;

    // Incremental Control Constants
    private static final int INCREMENT_CONTROL_X_PRIMARY = 12;
    /**
     * Right-handed users get 12% (static layout) or 24% (other layouts) from the left; left-handed
     * users get these mirrored to 88% or 76%.
     */
    private static final int INCREMENT_CONTROL_X_SECONDARY = 24;

    /**
     * Sizes the primary button to 54% of width, centred horizontally at 62% of height. Example
     * with 1000 x 1600: diameter 540, X = 500 - 270 = 230, Y = 992 - 270 = 722. In static layout
     * the ring gets diameter 615 on the same centre: X = 500 - 307 = 193, Y = 685.
     */
    public static void positionPrimaryButton(Button bPrimary, View vStaticButtonBackground, int contentWidth, int contentHeight, int buttonLayout)
    {
        // Position Primary Button
        RelativeLayout.LayoutParams primaryButtonParams = (RelativeLayout.LayoutParams)bPrimary.getLayoutParams();
        int diameter = (contentWidth * PRIMARY_DIAMETER) / 100;
        primaryButtonParams.width = diameter;
        primaryButtonParams.height = diameter;
        bPrimary.setLayoutParams(primaryButtonParams);

        bPrimary.setX((contentWidth / 2) - (diameter / 2));
        bPrimary.setY(((contentHeight * PRIMARY_Y) / 100) - (diameter / 2));

        // Apply border width
        if (buttonLayout == Preferences.BUTTON_LAYOUT_STATIC)
        {
            RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) vStaticButtonBackground.getLayoutParams();
            diameter += BUTTON_BORDER;
            backgroundParams.width = diameter;
            backgroundParams.height = diameter;
            vStaticButtonBackground.setLayoutParams(backgroundParams);

            vStaticButtonBackground.setX((contentWidth / 2) - (diameter / 2));
            vStaticButtonBackground.setY(((contentHeight * PRIMARY_Y) / 100) - (diameter / 2));
        }

        // Raised last so it draws above its siblings, including a ring in the same parent.
        bPrimary.bringToFront();
    }

    /**
     * Same centring as the primary button, at 30% diameter and 22% height. The ring is placed here
     * only in non-static layouts, so it surrounds the primary button in static mode and this one
     * otherwise. Example with 1000 x 1600: diameter 300 at X 350, Y 202; ring diameter 375 at X
     * 313, Y 165.
     */
    public static void positionSecondaryButton(Button bSecondary, View vStaticButtonBackground, int contentWidth, int contentHeight, int buttonLayout)
    {
        // Position Secondary Button
        RelativeLayout.LayoutParams secondaryButtonParams = (RelativeLayout.LayoutParams)bSecondary.getLayoutParams();
        int diameter = (contentWidth * SECONDARY_DIAMETER) / 100;
        secondaryButtonParams.width = diameter;
        secondaryButtonParams.height = diameter;
        bSecondary.setLayoutParams(secondaryButtonParams);

        bSecondary.setX((contentWidth / 2) - (diameter / 2));
        bSecondary.setY(((contentHeight * SECONDARY_Y) / 100) - (diameter / 2));

        // Apply border width
        if (buttonLayout != Preferences.BUTTON_LAYOUT_STATIC)
        {
            RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) vStaticButtonBackground.getLayoutParams();
            diameter += BUTTON_BORDER;
            backgroundParams.width = diameter;
            backgroundParams.height = diameter;
            vStaticButtonBackground.setLayoutParams(backgroundParams);

            vStaticButtonBackground.setX((contentWidth / 2) - (diameter / 2));
            vStaticButtonBackground.setY(((contentHeight * SECONDARY_Y) / 100) - (diameter / 2));
        }

        bSecondary.bringToFront();
    }

    /**
     * Sizes the tertiary button to 22% of width at 37% of height, on the side chosen by
     * handedness. Example with 1000 x 1600 and diameter 220: Y = 592 - 110 = 482; X = 820 - 110 =
     * 710 for right-handed users or 180 - 110 = 70 for left-handed ones.
     */
    public static void positionTertiaryButton(Button bTertiary, int contentWidth, int contentHeight, boolean bIsRightHanded)
    {
        // Position Tertiary Button
        RelativeLayout.LayoutParams tertiaryButtonParams = (RelativeLayout.LayoutParams)bTertiary.getLayoutParams();
        int diameter = (contentWidth * TERTIARY_DIAMETER) / 100;
        tertiaryButtonParams.width = diameter;
        tertiaryButtonParams.height = diameter;
        bTertiary.setLayoutParams(tertiaryButtonParams);

        // Depending on whether they are right or left handed, move tertiary to opposite side of increment control.
        bTertiary.setY(((contentHeight * TERTIARY_Y) / 100) - (diameter / 2));
        if(bIsRightHanded)
        {
            bTertiary.setX(((contentWidth * TERTIARY_X) / 100) - (diameter / 2));
        }
        else
        {
            bTertiary.setX(((contentWidth * (100 - TERTIARY_X)) / 100) - (diameter / 2));
        }

        bTertiary.bringToFront();
    }

    /**
     * Moves the increment control and sizes its background strip. The control's own size comes
     * from getControlWidth and getControlHeight and is not set here. Static layout lines the
     * control up with the primary button's height, other layouts with the secondary's.
     */
    public static void positionIncrementControl(IncrementView control, View backgroundView, int contentWidth, int contentHeight, boolean bIsRightHanded, int buttonLayout)
    {
        RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();

        float xControl;
        float yControl;

        // Background spans from the control to the horizontal centre
        if(buttonLayout == Preferences.BUTTON_LAYOUT_STATIC)
        {
            // Example, static layout, width 1000, control 200 wide: right-handed X = 120 - 100 =
            // 20, left-handed X = 880 - 100 = 780. Strip width = 380 + 100 = 480.
            xControl = ((bIsRightHanded ? INCREMENT_CONTROL_X_PRIMARY : (100 - INCREMENT_CONTROL_X_PRIMARY)) * contentWidth) / 100 - (control.getControlWidth() / 2);
            yControl = ((contentHeight * PRIMARY_Y) / 100) - (control.getControlHeight() / 2);
            backgroundParams.width = ((contentWidth * (50 - INCREMENT_CONTROL_X_PRIMARY)) / 100) + (control.getControlWidth() / 2);
        }
        else
        {
            xControl = ((bIsRightHanded ? INCREMENT_CONTROL_X_SECONDARY : (100 - INCREMENT_CONTROL_X_SECONDARY)) * contentWidth) / 100 - (control.getControlWidth() / 2);
            yControl = ((contentHeight * SECONDARY_Y) / 100) - (control.getControlHeight() / 2);
            backgroundParams.width = ((contentWidth * (50 - INCREMENT_CONTROL_X_SECONDARY)) / 100) + (control.getControlWidth() / 2);
        }

        control.setX(xControl);
        control.setY(yControl);
        control.bringToFront();

        backgroundParams.height = control.getControlHeight();

        backgroundView.setLayoutParams(backgroundParams);
        float xBackground;
        // The strip shares the control's top and height. Right-handed, it starts at the control's
        // left edge (20 to 500 in the example). Left-handed, it starts at the centre and ends at
        // the control's right edge (500 to 980).
        float yBackground = yControl;

        if(bIsRightHanded)
        {
            xBackground = xControl;
        }
        else
        {
            xBackground = contentWidth / 2;
        }

        backgroundView.setX(xBackground);
        backgroundView.setY(yBackground);
    }
}
