/*
 * Welcome step of onboarding: the user either connects a collar through the device list or
 * bypasses to the main screen. On return from the device list, whatever the result, the screen
 * routes to the handedness choice or to the main screen, then finishes itself so it leaves the
 * stack.
 */
package net.rensatix.blecollar2.presentation.on_boarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.presentation.base.RscNoBackScreen;

public class OnBoardingWelcomeScreen extends RscNoBackScreen
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mobileLogger.logDebugEvent(this, "onCreate");
        setContentView(R.layout.activity_on_boarding_welcome_screen);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mobileLogger.logDebugEvent(this, "onActivityResult");

        // requestCode, resultCode and data are all ignored here. Only a run count of exactly 1
        // leads to the orientation choice; any other count goes to the main screen.
        if(preferences.getNumberOfTimesRun() == 1)
        {
            navigator.launchChooseOrientationScreen(this);
        }
        else
        {
            navigator.launchMainActivity(this);
        }

        finish();
    }

    public void onClick_Connect(View v)
    {
        mobileLogger.logUIEvent(this, "Connect Button Clicked");

        navigator.launchDeviceList(this, 1);
    }


    public void onClick_Bypass(View v)
    {
        mobileLogger.logUIEvent(this, "Bypass Button Clicked");

        // Bypass goes straight to the main screen, skipping the orientation step even when the run
        // count is 1.
        navigator.launchMainActivity(this);
        finish();
    }
}
