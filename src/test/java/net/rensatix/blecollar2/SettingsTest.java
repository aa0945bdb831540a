/*
 * Exercises the settings tab of the main screen, the rate-app dialog, and the customer service and
 * logging settings screens under Robolectric. Tests open the settings tab through settingsTab,
 * click rows, and read back both the stored Preferences and the drawables, colours and texts on
 * screen with the image, color and text helpers. The logging tests check that presets change only
 * the checkboxes until save writes them, and that cancel leaves the stored values as they were.
 */
package net.rensatix.blecollar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telnovo.rscbaselibrary.presentation.customer_service.CustomerServiceActivity;
import com.telnovo.rscbaselibrary.presentation.customer_service.LoggingSettingsActivity;

import net.rensatix.blecollar2.presentation.device_selection.DeviceListScreen;
import net.rensatix.blecollar2.presentation.main.MainTabbedScreen;
import net.rensatix.blecollar2.presentation.overlays.AutoConnectHelpOverlayScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings tab, the rate-app dialog, customer service and logging. */
public class SettingsTest extends AppTestCase {

    /**
     * Returns the main screen after clicking its settings tab and advancing 10 ms, so tests begin
     * on that tab.
     */
    private MainTabbedScreen settingsTab() {
        MainTabbedScreen main = start(MainTabbedScreen.class);
        click(main, R.string.tab_settings);
        advance(10);
        return main;
    }

    private static int image(Activity screen, int viewId) {
        // Reads the resource id the ImageView's drawable was created from; the radio rows are
        // compared by it.
        return shadowOf(((ImageView) screen.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static int color(Activity screen, int viewId) {
        // The cast requires the indicator background to be a ColorDrawable; any other drawable
        // throws ClassCastException.
        return ((ColorDrawable) screen.findViewById(viewId).getBackground()).getColor();
    }

    private static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    @Test
    public void choicesAreStoredAndShown() {
        preferences.setSelectedDeviceAddr(ADDRESS);
        preferences.setPinForCollar(ADDRESS, "4321");
        MainTabbedScreen main = settingsTab();
        // The default tone layout shows its radio as on. Picking vibrate stores layout 2 and moves
        // the radio; picking static stores layout 1.
        assertEquals(R.drawable.radio_button_on, image(main, R.id.check_tone));
        click(main, R.string.word_vibrate);
        assertEquals(2, preferences.getButtonLayout());
        assertEquals(R.drawable.radio_button_on, image(main, R.id.check_vibrate));
        assertEquals(R.drawable.radio_button_off, image(main, R.id.check_tone));
        click(main, R.string.word_static);
        assertEquals(1, preferences.getButtonLayout());
        assertEquals(R.drawable.radio_button_off, image(main, R.id.check_vibrate));

        int on = main.getResources().getColor(R.color.IndicatorOn);
        // Right-handed is the default, so the right indicator starts in IndicatorOn; choosing left
        // stores false and swaps the two colours.
        assertEquals(on, color(main, R.id.orientation_indicator_right));
        click(main, R.string.orientation_left);
        assertFalse(preferences.getIsRightHanded());
        assertEquals(on, color(main, R.id.orientation_indicator_left));
        assertEquals(main.getResources().getColor(R.color.IndicatorOff), color(main, R.id.orientation_indicator_right));

        Switch autoConnect = main.findViewById(R.id.auto_connect_switch);
        assertTrue(autoConnect.isChecked());
        // The switch starts checked because auto connect defaults to on, and one click stores
        // false.
        autoConnect.performClick();
        assertFalse(preferences.getAutoConnectMode());

        // The selected collar's row shows its stored PIN.
        assertEquals("PIN: 4321", text(main, R.id.selected_collar_name));
        assertEquals("#10F2", text(main, R.id.selected_collar_addr));
        assertEquals("v2.0", text(main, R.id.version_number));
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainTabbedScreen main = settingsTab();
        click(main, R.string.selected_collar);
        // The selected-collar row opens the device list for a result, and the auto connect info
        // icon opens its help overlay the same way.
        assertEquals(DeviceListScreen.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        main.findViewById(R.id.AutoConnectInfo).performClick();
        assertEquals(AutoConnectHelpOverlayScreen.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        click(main, R.string.rate_app);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rate app opens a market details URI for this package with ACTION_VIEW.
        assertEquals("market://details?id=net.rensatix.blecollar2", market.getDataString());

        click(main, R.string.customer_support);
        assertEquals(CustomerServiceActivity.class.getName(), startedScreen(main));
    }

    /**
     * Sets the run count to 1, at which starting the main screen shows the rate dialog. It then
     * clicks the given button and checks the stored count and whether a market intent followed;
     * each call resets the count, so calls do not depend on each other.
     */
    private void answerRateDialog(int button, int storedCount) {
        preferences.setRateAppRunCount(1);
        MainTabbedScreen main = start(MainTabbedScreen.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rate_this_app), shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        advance(10);
        assertEquals(storedCount, preferences.getRateAppRunCount());
        Intent market = shadowOf(main).getNextStartedActivity();
        // Only the positive answer may start an ACTION_VIEW intent; the others must start nothing,
        // or an intent with another action.
        assertEquals(button == DialogInterface.BUTTON_POSITIVE, market != null && Intent.ACTION_VIEW.equals(market.getAction()));
    }

    @Test
    public void rateDialogAnswersSetTheCount() {
        // Declining stores 0, asking later stores 6, and rating stores 0 after opening the market.
        answerRateDialog(DialogInterface.BUTTON_NEGATIVE, 0);
        answerRateDialog(DialogInterface.BUTTON_NEUTRAL, 6);
        answerRateDialog(DialogInterface.BUTTON_POSITIVE, 0);
    }

    @Test
    public void customerServiceClosesOrOpensLoggingOnLongPress() {
        MainTabbedScreen main = settingsTab();
        click(main, R.string.customer_support);
        CustomerServiceActivity service = start(CustomerServiceActivity.class);
        // A long press on close opens logging settings and keeps customer service open, while a
        // plain click on close finishes it.
        service.findViewById(R.id.button_close).performLongClick();
        assertEquals(LoggingSettingsActivity.class.getName(), startedScreen(service));
        assertFalse(service.isFinishing());
        click(service, R.string.close);
        assertTrue(service.isFinishing());
    }

    @Test
    public void loggingSettingsLoadPresetSaveAndCancel() {
        preferences.setUserEmail("vet@example.com");
        preferences.setTestGroup("beta");
        preferences.setLogUIEventsToAnalytics(true);
        start(MainTabbedScreen.class);
        LoggingSettingsActivity logging = start(LoggingSettingsActivity.class);
        EditText email = logging.findViewById(R.id.user_email);
        assertEquals("vet@example.com", email.getText().toString());
        // The & 0xFFFFFF masks keep only the RGB bits, so any difference in alpha between the two
        // colours is ignored.
        assertEquals("handles take the theme's accent", logging.getColor(R.color.IndicatorOn) & 0xFFFFFF, email.getHighlightColor() & 0xFFFFFF);
        assertEquals("beta", ((EditText) logging.findViewById(R.id.test_group)).getText().toString());
        int[] boxes = {R.id.checkboxUI, R.id.checkboxDebug, R.id.checkboxInfo, R.id.checkboxWarning, R.id.checkboxError};
        // UI logging was switched on above and errors are on by default, so only those two boxes
        // start checked.
        assertChecked(logging, boxes, true, false, false, false, true);

        // The log-all preset checks every box but stores nothing until save. Save also stores the
        // edited test group and finishes the screen.
        click(logging, R.string.log_all);
        assertChecked(logging, boxes, true, true, true, true, true);
        ((EditText) logging.findViewById(R.id.test_group)).setText("gamma");
        click(logging, R.string.save);
        assertTrue(logging.isFinishing());
        assertEquals("gamma", preferences.getTestGroup());
        assertTrue(preferences.getLogDebugEventsToAnalytics() && preferences.getLogWarningEventsToAnalytics());

        logging = start(LoggingSettingsActivity.class);
        // Cancel after log-none finishes without saving, so the info setting saved above stays on.
        click(logging, R.string.log_none);
        assertChecked(logging, boxes, false, false, false, false, false);
        click(logging, R.string.word_cancel);
        assertTrue(logging.isFinishing());
        assertTrue(preferences.getLogInfoEventsToAnalytics());

        logging = start(LoggingSettingsActivity.class);
        // Saving the errors-only preset clears UI logging and keeps error logging.
        click(logging, R.string.log_errors);
        assertChecked(logging, boxes, false, false, false, false, true);
        click(logging, R.string.save);
        assertFalse(preferences.getLogUIEventsToAnalytics());
        assertTrue(preferences.getLogErrorEventsToAnalytics());
    }

    /**
     * Compares each box with the value at the same index in checked, so checked needs at least as
     * many values as boxes.
     */
    private static void assertChecked(Activity screen, int[] boxes, boolean... checked) {
        for (int i = 0; i < boxes.length; i++) {
            assertEquals("box " + i, checked[i], ((CheckBox) screen.findViewById(boxes[i])).isChecked());
        }
    }
}
