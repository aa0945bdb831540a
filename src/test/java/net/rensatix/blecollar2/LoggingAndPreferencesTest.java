/*
 * Checks, under Robolectric, how MobileLogger and Analytics write to logcat, how screens resume
 * and pause the analytics session, how RscBaseNavigator picks window animations, and the defaults
 * and per-collar PIN storage of Preferences. Logcat is read through ShadowLog with the logs
 * helper, and started intents and pending transitions through Robolectric shadows. The
 * preferences, app, start and startedScreen members and ADDRESS come from AppTestCase.
 */
package net.rensatix.blecollar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telnovo.rscbaselibrary.data.analytics.Analytics;
import com.telnovo.rscbaselibrary.data.logging.MobileLogger;
import com.telnovo.rscbaselibrary.presentation.customer_service.CustomerServiceActivity;
import com.telnovo.rscbaselibrary.presentation.navigation.RscBaseNavigator;

import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.intro.SplashScreen;
import net.rensatix.blecollar2.presentation.main.MainTabbedScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Logging and analytics, the base navigator, and the preference rules. */
public class LoggingAndPreferencesTest extends AppTestCase {

    /**
     * Turns each entry logged under the tag into "priority message", using Log's int constant, so
     * "fact" at Log.INFO becomes "4 fact" and whole lists can be compared with assertEquals.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void eachLevelGoesToLogcatAndFlaggedOnesToAnalytics() {
        // Email and test group are stored first because analytics events copy them into their
        // attributes; info events are switched into analytics here, while UI, debug and warning
        // stay at their off defaults.
        preferences.setUserEmail("vet@example.com");
        preferences.setTestGroup("beta");
        preferences.setLogInfoEventsToAnalytics(true);
        MobileLogger logger = DependencyFactory.makeMobileLogger();
        logger.logUIEvent("Src", "tap");
        logger.logDebugEvent("Src", "step");
        logger.logInfoEvent("Src", "fact");
        logger.logWarningEvent("Src", "odd");
        logger.logErrorEvent("Src", "boom");
        // Every level reaches logcat under the caller's tag, and only UI events get the "UI: "
        // prefix.
        assertEquals(List.of(Log.VERBOSE + " UI: tap", Log.DEBUG + " step", Log.INFO + " fact", Log.WARN + " odd", Log.ERROR + " boom"), logs("Src"));

        Analytics analytics = DependencyFactory.makeAnalytics();
        analytics.initializeCustomEvent("Sale");
        analytics.addCustomEventAttribute("Item", "collar");
        analytics.addCustomEventMetric("Price", 2.5);
        analytics.recordCustomEvent();
        // Clearing here leaves only what pauseSession writes. The expected order, "Session paused"
        // first and then the queued events in recorded order, shows events reach the
        // MobileAnalytics tag only when the session pauses.
        ShadowLog.clear();
        analytics.pauseSession();
        String uuid = preferences.getInstallUuid();
        // Only the info and error calls became LogInfo and LogError events, each carrying source,
        // description, install UUID, email and test group with an empty metric map. The custom
        // Sale event keeps its own attribute and metric maps.
        assertEquals(List.of(Log.INFO + " Session paused",
                Log.INFO + " Event: LogInfo {Source=Src, Description=fact, UUID=" + uuid + ", UserEmail=vet@example.com, TestGroup=beta} {}",
                Log.INFO + " Event: LogError {Source=Src, Description=boom, UUID=" + uuid + ", UserEmail=vet@example.com, TestGroup=beta} {}",
                Log.INFO + " Event: Sale {Item=collar} {Price=2.5}"), logs("MobileAnalytics"));

        // With null as the first constructor argument, an event must still be built and recorded
        // without throwing; nothing else is asserted.
        Analytics withoutManager = new Analytics(null, preferences);
        withoutManager.initializeCustomEvent("Sale");
        withoutManager.recordCustomEvent();
    }

    @Test
    public void screensResumeAndPauseTheSession() {
        ShadowLog.clear();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Setting up the splash screen resumes the session exactly once.
        assertEquals(List.of(Log.INFO + " Session resumed"), logs("MobileAnalytics"));
        splash.pause();
        // Pausing appends the paused line as the second entry, after the resume.
        assertEquals(Log.INFO + " Session paused", logs("MobileAnalytics").get(1));
        ShadowLog.clear();
        ActivityController<MainTabbedScreen> main = Robolectric.buildActivity(MainTabbedScreen.class).setup();
        main.pause();
        assertEquals(List.of(Log.INFO + " Session resumed", Log.INFO + " Session paused"), logs("MobileAnalytics"));
    }

    @Test
    public void baseNavigatorStartsFinishesAndAnimates() {
        Activity screen = start(SplashScreen.class);
        RscBaseNavigator navigator = DependencyFactory.makeNavigator();
        navigator.launchCustomerServiceScreen(screen);
        assertEquals(CustomerServiceActivity.class.getName(), startedScreen(screen));
        // Launching customer service uses the fade-in enter animation.
        assertEquals(R.anim.abc_fade_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());

        navigator.returnToScreen(screen, MainTabbedScreen.class, RscBaseNavigator.TRANSITION_UP);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainTabbedScreen.class.getName(), back.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP tests that one flag, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(R.anim.abc_slide_in_bottom, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());

        // Each row is a transition, its expected enter animation and its expected exit animation.
        // The unknown value 99 must fall back to the fade pair, the same as TRANSITION_DEFAULT.
        int[][] transitions = {{RscBaseNavigator.TRANSITION_DEFAULT, R.anim.abc_fade_in, R.anim.abc_fade_out},
                {RscBaseNavigator.TRANSITION_FADE, R.anim.abc_fade_in, R.anim.abc_fade_out},
                {RscBaseNavigator.TRANSITION_LEFT, R.anim.push_left_in, R.anim.push_left_out},
                {RscBaseNavigator.TRANSITION_RIGHT, R.anim.push_right_in, R.anim.push_right_out},
                {RscBaseNavigator.TRANSITION_UP, R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom},
                {RscBaseNavigator.TRANSITION_DOWN, R.anim.abc_slide_in_top, R.anim.abc_slide_out_top},
                {99, R.anim.abc_fade_in, R.anim.abc_fade_out}};
        for (int[] transition : transitions) {
            navigator.finishScreen(screen, transition[0]);
            assertEquals(transition[1], shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
            assertEquals(transition[2], shadowOf(screen).getPendingTransitionExitAnimationResourceId());
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void preferenceDefaultsAndPinPerCollar() {
        // With nothing stored, each getter returns its default: first-time hints on, terms not
        // agreed, intensity 1, tone layout, right-handed, auto connect on, no selected collar, and
        // only error events sent to analytics.
        assertEquals(Preferences.STARTING_RATE_APP_RUN_COUNT, preferences.getRateAppRunCount());
        assertTrue(preferences.getIsFirstTimeStaticButton() && preferences.getIsFirstTimeVibrateButton()
                && preferences.getIsFirstTimeToneButton() && preferences.getIsFirstTimeIncrementControl());
        assertFalse(preferences.getIsAgreedToTermsAndConditions());
        assertEquals(1, preferences.getStimulationIntensity());
        assertEquals(Preferences.BUTTON_LAYOUT_TONE, preferences.getButtonLayout());
        assertTrue(preferences.getIsRightHanded() && preferences.getAutoConnectMode());
        assertEquals("", preferences.getSelectedDeviceAddr());
        assertTrue(preferences.getLogErrorEventsToAnalytics());
        assertFalse(preferences.getLogUIEventsToAnalytics() || preferences.getLogDebugEventsToAnalytics()
                || preferences.getLogInfoEventsToAnalytics() || preferences.getLogWarningEventsToAnalytics());

        String collarAddress = "AA:BB:CC:DD:EE:FF";
        // A collar without a stored PIN still reports "0000", so isPinSetForCollar is the only way
        // to tell a stored PIN from the default.
        assertFalse(preferences.isPinSetForCollar(collarAddress));
        assertEquals("0000", preferences.getPinForCollar(collarAddress));
        preferences.setPinForCollar(collarAddress, "2468");
        assertTrue(preferences.isPinSetForCollar(collarAddress));
        // The PIN is kept under "pin" plus the address with its colons removed, so
        // "AA:BB:CC:DD:EE:FF" gives the key "pinAABBCCDDEEFF".
        assertEquals("2468", PreferenceManager.getDefaultSharedPreferences(app).getString("pinAABBCCDDEEFF", null));
        assertEquals("2468", preferences.getPinForCollar(collarAddress));
        // PINs are kept per collar: storing one for this address leaves ADDRESS at the default.
        assertEquals("0000", preferences.getPinForCollar(ADDRESS));
    }
}
