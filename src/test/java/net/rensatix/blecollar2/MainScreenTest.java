/*
 * Drives the main remote screen under Robolectric against the collar field from AppTestCase. It
 * checks auto connect, the battery indicator, the correction buttons per layout and handedness,
 * first-time help overlays, intensity steps, the safety cutoff, disconnects and tab switching.
 * Most tests begin with connectedMain. That helper starts the main screen, runs the
 * BleConnectionScreen the main screen requests and hands its result back, so the collar is
 * connected before any button is touched. Touches are raw MotionEvents sent through touch, press
 * and release, and press and release advance by StandInCollar.ANSWER_MS before the next assertion.
 */
package net.rensatix.blecollar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;

import host.StandInCollar;
import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.presentation.connection.BleConnectionScreen;
import net.rensatix.blecollar2.presentation.device_selection.DeviceListScreen;
import net.rensatix.blecollar2.presentation.main.MainTabbedScreen;
import net.rensatix.blecollar2.presentation.overlays.IncrementControlHelpOverlayScreen;
import net.rensatix.blecollar2.presentation.overlays.StaticButtonHelpOverlayScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The remote, its collar and the tabs. */
public class MainScreenTest extends AppTestCase {

    /**
     * Starts the main screen with the collar selected and its PIN stored, runs the connection
     * screen it opens, and hands that screen's result back as soon as it finishes.
     */
    private MainTabbedScreen connectedMain() {
        // setup() already issues the connection request, so the collar must be in range, and both
        // sides must hold the same PIN, before the screen is built.
        selectCollarWithStoredPin();
        ActivityController<MainTabbedScreen> main = Robolectric.buildActivity(MainTabbedScreen.class).setup();
        passOnConnection(main);
        return main.get();
    }

    private void selectCollarWithStoredPin() {
        collar.presetPin("1234");
        collar.putInRange();
        preferences.setSelectedDeviceAddr(ADDRESS);
        preferences.setPinForCollar(ADDRESS, "1234");
    }

    private static void passOnConnection(ActivityController<MainTabbedScreen> main) {
        // The main screen opens the connection screen for a result; that intent is replayed into a
        // real BleConnectionScreen so the connection runs end to end.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(BleConnectionScreen.class.getName(), request.intent.getComponent().getClassName());
        BleConnectionScreen connection = start(BleConnectionScreen.class, request.intent);
        // Steps time by ANSWER_MS until the connection screen finishes, capped at 100 steps. A
        // connection that never ends then fails the later assertions instead of looping forever.
        for (int i = 0; i < 100 && !connection.isFinishing(); i++) {
            advance(StandInCollar.ANSWER_MS);
        }
        handBack(main, connection, request.intent);
        advance(100);
    }

    private void skipFirstTimeHelp() {
        preferences.setIsFirstTimeStaticButton(false);
        preferences.setIsFirstTimeVibrateButton(false);
        preferences.setIsFirstTimeToneButton(false);
        preferences.setIsFirstTimeIncrementControl(false);
    }

    private static void touch(View view, int action, float x) {
        // Touches land at the view's vertical centre with the given x. An x beyond the width, as
        // in the slide-off check, puts the pointer outside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    private static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
        // Each press and release advances by ANSWER_MS, and the tests read collar.getMode() right
        // after it.
        advance(StandInCollar.ANSWER_MS);
    }

    private static void release(View view) {
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f);
        advance(StandInCollar.ANSWER_MS);
    }

    private static int background(View view) {
        // Compares backgrounds by the drawable resource they were created from, which works only
        // for backgrounds set from a resource.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startAutoConnectsAndShowsBatteryReadAfterUnlocking() {
        MainTabbedScreen main = connectedMain();
        assertTrue(shows(main, R.id.connected_layout));
        assertFalse(shows(main, R.id.not_connected_layout));
        View battery = main.findViewById(R.id.battery_indicator);
        // The first report shows the full-battery drawable.
        assertEquals(R.drawable.battery_100, background(battery));

        collar.setBatteryLevel(42);
        // Level 42 falls in the 30–59 band, so the indicator switches to battery_50 with no
        // further time advanced.
        assertEquals(R.drawable.battery_50, background(battery));
        battery.performClick();
        assertEquals("Battery: 42%", ShadowToast.getTextOfLatestToast());

        MainTabbedScreen again = start(MainTabbedScreen.class);
        assertTrue(shows(again, R.id.connected_layout));
        // A second main screen finds the collar still connected and requests no new connection.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        advance(StandInCollar.BATTERY_REPORT_MS);
        assertEquals(R.drawable.battery_50, background(again.findViewById(R.id.battery_indicator)));
    }

    @Test
    public void batteryIndicatorFollowsItsBands() {
        MainTabbedScreen main = connectedMain();
        View battery = main.findViewById(R.id.battery_indicator);
        // Each pair is a level and its expected drawable, testing both edges of every band: 90 and
        // up is battery_100, 60–89 battery_75, 30–59 battery_50, 15–29 battery_25, 3–14 battery_1
        // and 2 battery_0. For example, 59 gives battery_50 while 60 gives battery_75.
        int[][] bands = {{90, R.drawable.battery_100}, {89, R.drawable.battery_75}, {60, R.drawable.battery_75},
                {59, R.drawable.battery_50}, {30, R.drawable.battery_50}, {29, R.drawable.battery_25},
                {15, R.drawable.battery_25}, {14, R.drawable.battery_1}, {3, R.drawable.battery_1}, {2, R.drawable.battery_0}};
        for (int[] band : bands) {
            collar.setBatteryLevel(band[0]);
            assertEquals("level " + band[0], band[1], background(battery));
        }
    }

    @Test
    public void notConnectedPanelConnectsAsTheStateAllows() {
        MainTabbedScreen main = start(MainTabbedScreen.class);
        assertTrue(shows(main, R.id.not_connected_layout));
        // With no collar selected, connect opens the device list for a result with request code 2
        // rather than a connection.
        click(main, R.string.connect);
        ShadowActivity.IntentForResult deviceList = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceListScreen.class.getName(), deviceList.intent.getComponent().getClassName());
        assertEquals(2, deviceList.requestCode);

        preferences.setSelectedDeviceAddr(ADDRESS);
        ActivityController<MainTabbedScreen> controller = Robolectric.buildActivity(MainTabbedScreen.class).setup();
        main = controller.get();
        // With a collar selected, setup alone requests the connection screen and passes the
        // address as COLLAR_ID.
        ShadowActivity.IntentForResult connection = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ADDRESS, connection.intent.getStringExtra(BleConnectionScreen.COLLAR_ID));
        BleConnectionScreen failed = start(BleConnectionScreen.class, connection.intent);
        // The collar was never put in range in this test, so after 7000 ms the connection screen
        // shows a dialog, and its negative button gives up.
        advance(7000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        handBack(controller, failed, connection.intent);
        assertTrue(shows(main, R.id.not_connected_layout));
        main.onClick_SettingsTab(null);
        main.onClick_MainTab(null);
        // Leaving and re-entering the remote tab must not retry auto connect after a failure,
        // while the connect button still starts a connection by hand.
        assertNull("no auto connect right after a failed one", shadowOf(main).getNextStartedActivityForResult());
        click(main, R.string.connect);
        assertEquals(BleConnectionScreen.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // With Bluetooth switched off, connect shows the BTUnavail dialog and starts nothing.
        shadowOf(adapter()).setEnabled(false);
        click(main, R.string.connect);
        assertEquals(main.getString(R.string.BTUnavail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void buttonsSendTheirCorrectionByLayoutWithStoredIntensity() {
        skipFirstTimeHelp();
        preferences.setStimulationIntensity(4);
        MainTabbedScreen main = connectedMain();
        View primary = main.findViewById(R.id.button_stimulation);
        View secondary = main.findViewById(R.id.button_vibrate);
        View tertiary = main.findViewById(R.id.button_tone);
        // One row per layout, 1 to 3, giving the modes of the primary, secondary and tertiary
        // buttons in that order; layout 3 puts tone on primary and static on secondary.
        int[][] modesByLayout = {
                {CollarCommander.MODE_STATIC, CollarCommander.MODE_VIBRATION, CollarCommander.MODE_TONE},
                {CollarCommander.MODE_VIBRATION, CollarCommander.MODE_STATIC, CollarCommander.MODE_TONE},
                {CollarCommander.MODE_TONE, CollarCommander.MODE_STATIC, CollarCommander.MODE_VIBRATION}};
        // Indexed by mode with slot 0 unused, so these lookups only work while the three mode
        // constants are 1 to 3.
        int[] released = {0, R.drawable.stim_large, R.drawable.vib_large, R.drawable.tone_large};
        int[] pressed = {0, R.drawable.stim_large_down, R.drawable.vib_large_down, R.drawable.tone_large_down};
        View[] buttons = {primary, secondary, tertiary};
        for (int layout = 1; layout <= 3; layout++) {
            preferences.setButtonLayout(layout);
            // Reopening the main tab applies the newly stored layout to the buttons.
            main.onClick_MainTab(null);
            for (int b = 0; b < 3; b++) {
                int mode = modesByLayout[layout - 1][b];
                assertEquals(released[mode], background(buttons[b]));
                press(buttons[b]);
                assertEquals("layout " + layout + " button " + b, mode, collar.getMode());
                // Only static carries the stored intensity 4; vibration and tone are sent with
                // intensity 0.
                assertEquals(mode == CollarCommander.MODE_STATIC ? 4 : 0, collar.getIntensity());
                assertEquals(pressed[mode], background(buttons[b]));
                release(buttons[b]);
                assertEquals(CollarCommander.MODE_OFF, collar.getMode());
                assertEquals(released[mode], background(buttons[b]));
            }
        }

        press(tertiary);
        // Dragging 10 pixels past the right edge while held counts as leaving the button, and it
        // turns the correction off without any ACTION_UP.
        touch(tertiary, MotionEvent.ACTION_MOVE, tertiary.getWidth() + 10);
        advance(StandInCollar.ANSWER_MS);
        assertEquals("sliding off stops", CollarCommander.MODE_OFF, collar.getMode());
    }

    @Test
    public void handednessPutsTertiaryButtonOnTheOtherSide() {
        MainTabbedScreen main = connectedMain();
        View tertiary = main.findViewById(R.id.button_tone);
        int width = main.findViewById(R.id.layout_holder).getWidth();
        // Right-handed, the tertiary button's centre lies right of the holder's middle. After
        // switching to left-handed and reapplying through the main tab, it lies left.
        assertTrue(tertiary.getX() + tertiary.getWidth() / 2f > width / 2f);
        preferences.setIsRightHanded(false);
        main.onClick_MainTab(null);
        assertTrue(tertiary.getX() + tertiary.getWidth() / 2f < width / 2f);
    }

    @Test
    public void firstPressOnlyOpensHelpOverlayOverBlurredScreen() {
        MainTabbedScreen main = connectedMain();
        // Under the default layout the button_vibrate view sends static, as this test and the
        // static help overlay it opens both show.
        View staticButton = main.findViewById(R.id.button_vibrate);
        press(staticButton);
        // The first press only opens the help overlay and sends nothing; the second press sends
        // static, so the hint shows once.
        assertEquals(StaticButtonHelpOverlayScreen.class.getName(), startedScreen(main));
        assertEquals(CollarCommander.MODE_OFF, collar.getMode());
        release(staticButton);
        press(staticButton);
        assertEquals(CollarCommander.MODE_STATIC, collar.getMode());
        release(staticButton);

        View increment = main.findViewById(R.id.stimulation_intensity_increment_view);
        touch(increment, MotionEvent.ACTION_DOWN, 1);
        assertEquals(IncrementControlHelpOverlayScreen.class.getName(), startedScreen(main));
        // The first touch on the increment control likewise opens its overlay and leaves intensity
        // at its default of 1.
        assertEquals(1, preferences.getStimulationIntensity());

        StaticButtonHelpOverlayScreen overlay = start(StaticButtonHelpOverlayScreen.class);
        // The overlay's window background must be a BitmapDrawable.
        assertTrue(overlay.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        click(overlay, R.string.word_ok);
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void intensityStepsWithinBoundsAndIsStoredForNextStatic() {
        skipFirstTimeHelp();
        preferences.setStimulationIntensity(9);
        MainTabbedScreen main = connectedMain();
        View increment = main.findViewById(R.id.stimulation_intensity_increment_view);
        // Two taps from intensity 9 stop at 10, so stepping up is clamped there. Each tap is a
        // down at x=1 and the view's vertical centre, then an up at (1, 1).
        for (int i = 0; i < 2; i++) {
            touch(increment, MotionEvent.ACTION_DOWN, 1);
            increment.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        assertEquals(10, preferences.getStimulationIntensity());
        press(main.findViewById(R.id.button_vibrate));
        // The next static press uses the new intensity read from preferences.
        assertEquals(10, collar.getIntensity());
    }

    @Test
    public void safetyCutoffShowsDialogAndBlocksStaticForAWhile() throws InterruptedException {
        skipFirstTimeHelp();
        MainTabbedScreen main = connectedMain();
        View staticButton = main.findViewById(R.id.button_vibrate);
        press(staticButton);
        // Holding static for SAFETY_CUTOFF_MS trips the cutoff: the collar is switched off and the
        // cutoff dialog shows.
        advance(StandInCollar.SAFETY_CUTOFF_MS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.cutoff), shadowOf(dialog).getTitle());
        assertEquals(CollarCommander.MODE_OFF, collar.getMode());
        release(staticButton);

        // Right after the cutoff a static press sends nothing, yet tone on the primary button
        // still works, so the block covers static only.
        press(staticButton);
        assertEquals(CollarCommander.MODE_OFF, collar.getMode());
        release(staticButton);
        press(main.findViewById(R.id.button_stimulation));
        assertEquals("tone is not blocked", CollarCommander.MODE_TONE, collar.getMode());
        release(main.findViewById(R.id.button_stimulation));

        // Thread.sleep lets six seconds of real time pass, not advanced time, and static must be
        // accepted again after it.
        Thread.sleep(6000);
        press(staticButton);
        assertEquals(CollarCommander.MODE_STATIC, collar.getMode());
    }

    @Test
    public void collarLostOrScreenOffLeavesNotConnected() {
        MainTabbedScreen main = connectedMain();
        // When the collar leaves range, the screen falls back to the not-connected panel.
        collar.leaveRange();
        advance(100);
        assertTrue(shows(main, R.id.not_connected_layout));

        selectCollarWithStoredPin();
        ActivityController<MainTabbedScreen> controller = Robolectric.buildActivity(MainTabbedScreen.class).setup();
        main = controller.get();
        passOnConnection(controller);
        assertTrue(DependencyFactory.makeCollarCommander().isConnected());
        // With the screen reported off, pausing the main screen disconnects the collar and shows
        // the not-connected panel.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        controller.pause();
        advance(100);
        assertFalse(DependencyFactory.makeCollarCommander().isConnected());
        assertTrue(shows(main, R.id.not_connected_layout));
    }

    @Test
    public void tabsSwitchStopCorrectionAndReapplyLayoutOnReturn() {
        skipFirstTimeHelp();
        MainTabbedScreen main = connectedMain();
        View primary = main.findViewById(R.id.button_stimulation);
        press(primary);
        assertEquals(CollarCommander.MODE_TONE, collar.getMode());

        // Switching to settings while tone is held turns the collar off.
        click(main, R.string.tab_settings);
        advance(StandInCollar.ANSWER_MS);
        assertEquals(CollarCommander.MODE_OFF, collar.getMode());
        assertTrue(shows(main, R.id.auto_connect_switch));
        assertFalse(shows(main, R.id.layout_holder));
        assertEquals(R.drawable.remote_icon_off, background(main.findViewById(R.id.remote_tab_img)));
        assertEquals(R.drawable.settings_icon, background(main.findViewById(R.id.settings_tab_img)));

        // Choosing static in settings stores layout 1, so on return the primary button must show
        // stim_large, proving the layout is reapplied.
        click(main, R.string.word_static);
        click(main, R.string.tab_help);
        advance(10);
        View help = main.getSupportFragmentManager().findFragmentById(R.id.fHelp).getView();
        assertTrue(help.isShown());
        ArrayList<View> helpText = new ArrayList<>();
        // The help fragment must show the help text exactly once.
        help.findViewsWithText(helpText, main.getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, helpText.size());
        assertEquals(R.drawable.help_icon, background(main.findViewById(R.id.help_tab_img)));

        click(main, R.string.tab_remote);
        advance(10);
        assertTrue(shows(main, R.id.connected_layout));
        assertEquals(R.drawable.stim_large, background(primary));
        assertEquals(R.drawable.remote_icon, background(main.findViewById(R.id.remote_tab_img)));
    }
}
