/*
 * Screen router for the app. Each method builds an Intent for a target screen, starts it or
 * finishes the current one, and then sets the transition animation right after, because Android
 * applies overridePendingTransition only when it directly follows startActivity or finish. Most
 * methods first log the calling activity's simple class name. Help overlays go through the
 * BlurBehind singleton: execute blurs the current screen, and only on completion is the overlay
 * started, whose onCreate then reads that blur as its background. Results come back through
 * request codes, either chosen by the caller or fixed to MainFragment.ACTIVITY_TUTORIAL_POPUP for
 * overlays.
 */
package net.rensatix.blecollar2.presentation.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.telnovo.rscbaselibrary.data.logging.MobileLogger;
import com.telnovo.rscbaselibrary.presentation.navigation.RscBaseNavigator;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.application.ThisApplication;
import net.rensatix.blecollar2.presentation.connection.BleConnectionScreen;
import net.rensatix.blecollar2.presentation.device_selection.DeviceListScreen;
import net.rensatix.blecollar2.presentation.main.MainFragment;
import net.rensatix.blecollar2.presentation.main.MainTabbedScreen;
import net.rensatix.blecollar2.presentation.on_boarding.ChooseOrientationScreen;
import net.rensatix.blecollar2.presentation.on_boarding.OnBoardingWelcomeScreen;
import net.rensatix.blecollar2.presentation.on_boarding.TermsAndConditionsScreen;
import net.rensatix.blecollar2.presentation.overlays.AutoConnectHelpOverlayScreen;
import net.rensatix.blecollar2.presentation.overlays.IncrementControlHelpOverlayScreen;
import net.rensatix.blecollar2.presentation.overlays.StaticButtonHelpOverlayScreen;
import net.rensatix.blecollar2.presentation.overlays.ToneButtonHelpOverlayScreen;
import net.rensatix.blecollar2.presentation.overlays.VibrateButtonHelpOverlayScreen;

public class Navigator extends RscBaseNavigator
{
    /**
     * Passed to the base class and also kept here so these methods can log directly.
     */
    private MobileLogger mobileLogger;

    public Navigator(MobileLogger mobileLogger)
    {
        super(mobileLogger);
        this.mobileLogger = mobileLogger;
    }

    /**
     * Onboarding steps slide in with the push_left animations. The caller is not finished here, so
     * it stays in the back stack.
     */
    public void launchTermsAndConditions(Activity activity)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "launchTermsAndConditions");

        Intent intent = new Intent(activity, TermsAndConditionsScreen.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void launchOnBoardingWelcomeScreen(Activity activity)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "launchOnBoardingWelcomeScreen");

        Intent intent = new Intent(activity, OnBoardingWelcomeScreen.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void launchChooseOrientationScreen(Activity activity)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "launchChooseOrientationScreen");
        activity.startActivity(new Intent(activity, ChooseOrientationScreen.class));
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The main screen fades in instead of sliding. The caller is not finished, so screens such as
     * OnBoardingWelcomeScreen call finish themselves when they should leave the stack.
     */
    public void launchMainActivity(Activity activity)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "launchMainActivity");
        activity.startActivity(new Intent(activity,  MainTabbedScreen.class));
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The overlay starts only after the blur completes, so its setBackground finds the new blur.
     * The fragment must still be attached when the callback runs, since getActivity is read inside
     * it.
     */
    public void launchStaticButtonHelpOverlay(final Fragment fragment)
    {
        BlurBehind.getInstance().execute(fragment.getActivity(), new OnBlurCompleteListener()
        {
            @Override
            public void onBlurComplete()
            {
                Intent intent = new Intent(fragment.getActivity(), StaticButtonHelpOverlayScreen.class);
                // ACTIVITY_TUTORIAL_POPUP is the request code of every help overlay. Starting
                // through the fragment sends the result to the fragment's onActivityResult.
                fragment.startActivityForResult(intent, MainFragment.ACTIVITY_TUTORIAL_POPUP);
                fragment.getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    public void launchVibrateButtonHelpOverlay(final Fragment fragment)
    {
        BlurBehind.getInstance().execute(fragment.getActivity(), new OnBlurCompleteListener()
        {
            @Override
            public void onBlurComplete()
            {
                Intent intent = new Intent(fragment.getActivity(), VibrateButtonHelpOverlayScreen.class);
                fragment.startActivityForResult(intent, MainFragment.ACTIVITY_TUTORIAL_POPUP);
                fragment.getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    public void launchToneButtonHelpOverlay(final Fragment fragment)
    {
        BlurBehind.getInstance().execute(fragment.getActivity(), new OnBlurCompleteListener()
        {
            @Override
            public void onBlurComplete()
            {
                Intent intent = new Intent(fragment.getActivity(), ToneButtonHelpOverlayScreen.class);
                fragment.startActivityForResult(intent, MainFragment.ACTIVITY_TUTORIAL_POPUP);
                fragment.getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    public void launchIncrementControlHelpOverlay(final Fragment fragment)
    {
        BlurBehind.getInstance().execute(fragment.getActivity(), new OnBlurCompleteListener()
        {
            @Override
            public void onBlurComplete()
            {
                Intent intent = new Intent(fragment.getActivity(), IncrementControlHelpOverlayScreen.class);
                fragment.startActivityForResult(intent, MainFragment.ACTIVITY_TUTORIAL_POPUP);
                fragment.getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    /**
     * Activity variant of the overlay launch. The Intent uses the application context, and the
     * result goes to this activity's onActivityResult under the tutorial request code. No overlay
     * sets a result, so closing one reports RESULT_CANCELED.
     */
    public void launchAutoConnectHelpOverlay(final Activity activity)
    {
        BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener()
        {
            @Override
            public void onBlurComplete()
            {
                Intent intent = new Intent(ThisApplication.getAppContext(), AutoConnectHelpOverlayScreen.class);
                activity.startActivityForResult(intent, MainFragment.ACTIVITY_TUTORIAL_POPUP);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    /**
     * The caller picks requestCode and matches it again in its onActivityResult.
     */
    public void launchBleConnectionScreen(Activity activity, int requestCode, String collarId)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "launchBleConnectionScreen");
        Intent intent = new Intent(activity, BleConnectionScreen.class);
        // COLLAR_ID is the only extra carried to the connection screen.
        intent.putExtra(BleConnectionScreen.COLLAR_ID, collarId);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Counterpart to launchBleConnectionScreen. setResult must come before finish, or the caller
     * would not get the code. The result Intent carries no extras.
     */
    public void finishBleConnectionScreen(Activity activity, int resultCode)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "finishBleConnectionScreen");
        Intent resultIntent = new Intent();
        // resultCode is passed straight through to the caller's onActivityResult.
        activity.setResult(resultCode, resultIntent);
        activity.finish();
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * OnBoardingWelcomeScreen calls this with request code 1, and any return, accepted or
     * cancelled, triggers its onActivityResult.
     */
    public void launchDeviceList(Activity activity, int requestCode)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "launchDeviceList");
        Intent intent = new Intent(activity, DeviceListScreen.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Opens this app's store listing through a view Intent on a market-scheme Uri, sliding like a
     * forward step.
     */
    public void launchRateApp(Activity activity)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "launchRateApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.rensatix.blecollar2"));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    /**
     * Called by the OK button of each help overlay; the fade matches the one used when the overlay
     * opened.
     */
    public void finishOverlayActivity(Activity activity)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "finishOverlayActivity");
        activity.finish();
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Slides back with push_right, the reverse of the push_left used when forward screens open.
     */
    public void finishActivity(Activity activity)
    {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "finishActivity");
        activity.finish();
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }
}
