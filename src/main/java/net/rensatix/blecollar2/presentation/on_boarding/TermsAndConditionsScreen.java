/*
 * Shows the terms in a scrollable view and lets the user agree only after scrolling to the bottom.
 * onCreate registers this screen as the scroll view's listener, and each scroll event checks
 * whether the bottom has been reached. That sticky flag gates the Agree button: agreeing stores
 * the preference and opens the welcome screen, otherwise a dialog asks the user to scroll. Cancel
 * closes the screen without storing anything.
 */
package net.rensatix.blecollar2.presentation.on_boarding;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.presentation.base.RscNoBackScreen;
import net.rensatix.blecollar2.presentation.observable_scroll_view.ObservableScrollView;
import net.rensatix.blecollar2.presentation.observable_scroll_view.ScrollViewListener;

public class TermsAndConditionsScreen extends RscNoBackScreen implements ScrollViewListener
{
    private static final String ME_TAG = "TC";

    private TextView tvTACText;
    private ObservableScrollView svTAC;
    /**
     * Set once the bottom is reached and never reset, so scrolling back up does not block Agree
     * again.
     */
    private boolean isScrolledToBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions_screen);

        tvTACText = findViewById(R.id.tac_text);
        svTAC = findViewById(R.id.tac_scroll_view);
        // Must be registered before the user scrolls, or reaching the bottom would never set the
        // flag.
        svTAC.setScrollViewListener(this);
    }

    public void onClick_Agree(View v)
    {
        mobileLogger.logUIEvent(this, "Agree Button Clicked");

        if(isScrolledToBottom)
        {
            preferences.setIsAgreedToTermsAndConditions(true);
            navigator.launchOnBoardingWelcomeScreen(this);
        }
        else
        {
            showScrollToBottomDialog();
        }
    }

    /**
     * Leaves without storing agreement, so the agreement preference keeps whatever value it
     * already had.
     */
    public void onClick_Cancel(View v)
    {
        mobileLogger.logUIEvent(this, "Cancel Button Clicked");
        finish();
    }

    private void showScrollToBottomDialog()
    {
        mobileLogger.logDebugEvent(this, "showScrollToBottomDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this,  AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.tac_scroll_dialog_title);
        builder.setMessage(R.string.tac_scroll_dialog_text);
        builder.setPositiveButton(getString(R.string.word_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // OK only dismisses the dialog; the flag stays false until the user actually
                // scrolls down.
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int old_x, int old_y)
    {
        // The last child holds the content. Its bottom minus (visible height + scroll offset) is
        // the distance still hidden below. Example: child bottom 3000, height 1200 and scrollY
        // 1800 give diff 0, which counts as the bottom.
        View view = svTAC.getChildAt(svTAC.getChildCount() - 1);
        int diff = view.getBottom() - (svTAC.getHeight() + svTAC.getScrollY());


        if (diff == 0)
        {
            mobileLogger.logInfoEvent(getScreenClass(), "Scroll Reached Bottom");
            isScrolledToBottom = true;
        }
    }
}
