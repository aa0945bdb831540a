/*
 * Help overlay for the increment control, started from a fragment. It shows its layout over the
 * blurred previous screen and closes with a fade when OK is tapped.
 */
package net.rensatix.blecollar2.presentation.overlays;

import android.os.Bundle;
import android.view.View;

import com.faradaj.blurbehind.BlurBehind;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.presentation.base.RscScreen;

public class IncrementControlHelpOverlayScreen extends RscScreen
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increment_control_help_overlay);
        mobileLogger.logDebugEvent(this, "onCreate");

        // Uses the blur Navigator stored in the BlurBehind singleton before starting this screen.
        BlurBehind.getInstance().setBackground(this);
    }

    public void onClick_Ok(View v)
    {
        mobileLogger.logUIEvent(this, "Ok Button Clicked");
        // No result is set, so the fragment's onActivityResult receives RESULT_CANCELED.
        navigator.finishOverlayActivity(this);
    }
}
