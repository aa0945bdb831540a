/*
 * Onboarding step where the user picks left- or right-handed use. Each button stores the choice in
 * preferences and then opens the main screen. This screen does not finish itself, so it stays
 * below the main screen.
 */
package net.rensatix.blecollar2.presentation.on_boarding;

import android.os.Bundle;
import android.view.View;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.presentation.base.RscNoBackScreen;

public class ChooseOrientationScreen extends RscNoBackScreen
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_run_choose_orientation);
        mobileLogger.logDebugEvent(this, "onCreate");
    }

    public void onClick_LeftHanded(View v)
    {
        mobileLogger.logUIEvent(this, "Left Handed Button Clicked");
        setupPreferences(false);
        navigator.launchMainActivity(this);
    }

    public void onClick_RightHanded(View v)
    {
        mobileLogger.logUIEvent(this, "Right Handed Button Clicked");
        setupPreferences(true);
        navigator.launchMainActivity(this);
    }

    /**
     * true means right-handed. It is written before navigation, so the value is already stored
     * when the next screen starts.
     */
    private void setupPreferences(boolean isRightHanded)
    {
        preferences.setIsRightHanded(isRightHanded);
    }
}
