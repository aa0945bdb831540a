/*
 * Shows the splash layout, lowers the rate-app run count kept in preferences, then after a
 * one-second delay opens the next screen. It opens terms and conditions until they are agreed to,
 * then onboarding when the run count equals 1 or ALWAYS_SHOW_ONBOARDING is set, and otherwise the
 * main activity. The delayed launch is posted to launchHandler, and onDestroy clears it.
 */
package net.rensatix.blecollar2.presentation.intro;

import android.os.Bundle;
import android.os.Handler;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.presentation.base.RscNoBackScreen;

public class SplashScreen extends RscNoBackScreen {
    private static final int LAUNCH_DELAY_MILLESECONDS = 1000;
    private static final boolean ALWAYS_SHOW_ONBOARDING = false;
    private final Handler launchHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mobileLogger.logDebugEvent(this, "onCreate");
        decrementRateAppCount();
        launchNextScreenAfterDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending launch, so leaving the splash before the delay ends does not start
        // another screen from a destroyed activity.
        launchHandler.removeCallbacksAndMessages(null);
    }

    private void decrementRateAppCount() {
        int runCount = preferences.getRateAppRunCount();
        // Floored at zero, so a count of 3 becomes 2 and a count of 0 stays 0.
        preferences.setRateAppRunCount(Math.max(0, runCount - 1));
    }

    private void launchNextScreenAfterDelay() {
        launchHandler.postDelayed(new Runnable() {
            public void run() {
                if (preferences.getIsAgreedToTermsAndConditions() == false) {
                    launchTermsAndConditions();
                } else {

                    if(preferences.getNumberOfTimesRun() == 1 || ALWAYS_SHOW_ONBOARDING){
                        launchOnBoardingWelcomeScreen();
                    }else{
                        launchMainActivity();
                    }
                }
            }
        }, LAUNCH_DELAY_MILLESECONDS);
    }

    public void launchOnBoardingWelcomeScreen() {
        navigator.launchOnBoardingWelcomeScreen(this);
    }

    public void launchMainActivity() {
        navigator.launchMainActivity(this);
    }

    public void launchTermsAndConditions() {
        navigator.launchTermsAndConditions(this);
    }
}
