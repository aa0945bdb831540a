/*
 * Checks BleConnectionScreen against a scripted collar, running Robolectric's main-looper clock by
 * hand. Each test opens the screen with the collar's address. It then checks which layout shows,
 * the toasts, the result code, what was saved in preferences and the state of the shared
 * CollarCommander. Time-outs are checked by moving the clock to just before and just after the
 * limit.
 */
package net.rensatix.blecollar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.NumberPicker;
import android.widget.TextView;

import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.presentation.connection.BleConnectionScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Connecting to a collar and unlocking it. */
public class ConnectionTest extends AppTestCase {

    private BleConnectionScreen connect() {
        BleConnectionScreen screen = start(BleConnectionScreen.class, new Intent().putExtra(BleConnectionScreen.COLLAR_ID, ADDRESS));
        // 100 ms lets the posted steps run (connection, STATUS subscription, PIN_STATE read), so
        // the set-PIN or authorize layout is already showing.
        advance(100);
        return screen;
    }

    private static void enterPin(Activity screen, String pin, int... pickerIds) {
        // Uses the first four characters; each digit character minus '0' becomes a picker value,
        // so '9' gives 9.
        for (int i = 0; i < 4; i++) {
            ((NumberPicker) screen.findViewById(pickerIds[i])).setValue(pin.charAt(i) - '0');
        }
    }

    private static void enterPin(Activity screen, String pin) {
        // The authorize layout's pickers; the click and the 100 ms that follow let the collar
        // answer before the caller checks.
        enterPin(screen, pin, R.id.enter_pin_digit_one, R.id.enter_pin_digit_two, R.id.enter_pin_digit_three, R.id.enter_pin_digit_four);
        click(screen, R.string.authorize);
        advance(100);
    }

    private static void assertClosed(Activity screen, int resultCode) {
        assertTrue(screen.isFinishing());
        assertEquals(resultCode, shadowOf(screen).getResultCode());
    }

    @Test
    public void collarWithoutPinGetsTheSuggestedPinAndUnlocks() {
        collar.putInRange();
        BleConnectionScreen screen = connect();
        assertTrue(shows(screen, R.id.layout_set_pin));

        enterPin(screen, "0409", R.id.digit_one, R.id.digit_two, R.id.digit_three, R.id.digit_four);
        click(screen, R.string.use_pin);
        advance(100);
        assertClosed(screen, Activity.RESULT_OK);
        assertEquals(ADDRESS, preferences.getSelectedDeviceAddr());
        assertEquals("BLE Collar", preferences.getSelectedDeviceName());
        assertEquals("0409", preferences.getPinForCollar(ADDRESS));
        assertTrue(DependencyFactory.makeCollarCommander().isAuthorized());
    }

    @Test
    public void storedPinUnlocksWithoutAsking() {
        collar.presetPin("1234");
        collar.putInRange();
        preferences.setPinForCollar(ADDRESS, "1234");
        assertClosed(connect(), Activity.RESULT_OK);
    }

    @Test
    public void enteredPinIsRetriedAfterWrongOneAndLocksOutOnTheThird() {
        collar.presetPin("1234");
        collar.putInRange();
        BleConnectionScreen screen = connect();
        assertTrue(shows(screen, R.id.layout_authorize));

        enterPin(screen, "1111");
        assertEquals("PIN Authorization Failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(screen, R.id.layout_authorize));
        enterPin(screen, "1234");
        assertClosed(screen, Activity.RESULT_OK);
        assertEquals("1234", preferences.getPinForCollar(ADDRESS));

        // Dropping the link and the 100 ms let the commander see the disconnect before a fresh
        // connection.
        collar.leaveRange();
        advance(100);
        collar.putInRange();
        preferences.setPinForCollar(ADDRESS, "5555");
        screen = connect();
        assertTrue(shows(screen, R.id.layout_authorize));
        enterPin(screen, "2222");
        enterPin(screen, "3333");
        assertEquals("PIN Authorization Failed.  Locked.", ShadowToast.getTextOfLatestToast());
        enterPin(screen, "1234");
        assertEquals("PIN Authorization Failed.  Locked.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedPinWriteShowsToast() {
        collar.putInRange();
        BleConnectionScreen screen = connect();
        collar.presetPin("7777");
        click(screen, R.string.use_pin);
        advance(100);
        assertEquals("PIN Write Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void silentCollarTimesOutAfterSevenSeconds() {
        BleConnectionScreen screen = connect();
        assertTrue(shows(screen, R.id.connecting_layout));
        assertEquals("Connecting to #10F2", ((TextView) screen.findViewById(R.id.connecting_message)).getText().toString());
        advance(6800);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        advance(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.couldNotConnect), shadowOf(dialog).getTitle());
        // The negative button closes the screen as cancelled and disconnects.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(10);
        assertClosed(screen, Activity.RESULT_CANCELED);
        assertFalse(DependencyFactory.makeCollarCommander().isConnected());
    }

    @Test
    public void gattError133ShowsCouldNotConnect() {
        BleConnectionScreen screen = connect();
        shadowOf(adapter().getRemoteDevice(ADDRESS)).simulateGattConnectionChange(133, BluetoothGatt.STATE_DISCONNECTED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.failedConnection), shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(1000);
        // The retry starts at 1100 ms. At 7200 ms the first attempt's seven seconds have passed,
        // yet the link stays up; at 8200 ms the retry's own limit, reached at 8100 ms, has ended
        // it.
        connect();
        advance(6000);
        assertTrue("the failed attempt's time-out leaves the retry alone", DependencyFactory.makeCollarCommander().isConnected());
        advance(1000);
        assertFalse(DependencyFactory.makeCollarCommander().isConnected());
    }

    @Test
    public void backDisconnectsAndCancels() {
        collar.putInRange();
        BleConnectionScreen screen = connect();
        // Back closes the screen as cancelled right away; the link is down within the next 100 ms.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosed(screen, Activity.RESULT_CANCELED);
        advance(100);
        assertFalse(DependencyFactory.makeCollarCommander().isConnected());
    }

    @Test
    public void alreadyConnectedCollarIsAuthorizedOrReturnedAtOnce() {
        collar.presetPin("1234");
        collar.putInRange();
        BleConnectionScreen first = connect();
        assertTrue(shows(first, R.id.layout_authorize));
        CollarCommander commander = DependencyFactory.makeCollarCommander();
        assertTrue(commander.isConnected());
        assertFalse(commander.isAuthorized());

        preferences.setPinForCollar(ADDRESS, "1234");
        BleConnectionScreen second = connect();
        assertClosed(second, Activity.RESULT_OK);
        assertTrue(commander.isAuthorized());
        assertEquals("BLE Collar", preferences.getSelectedDeviceName());

        BleConnectionScreen third = start(BleConnectionScreen.class, new Intent().putExtra(BleConnectionScreen.COLLAR_ID, ADDRESS));
        assertClosed(third, Activity.RESULT_OK);
    }
}
