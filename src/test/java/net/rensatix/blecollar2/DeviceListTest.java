/*
 * Checks DeviceListScreen's scan against devices put in range, under Robolectric's clock. Each
 * scan lasts five seconds; afterwards the test checks which panel shows (scanning, device list or
 * not-found). It also checks the rows, and the result passed back from BleConnectionScreen.
 */
package net.rensatix.blecollar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalix.ble.BleScanner;

import host.StandInCollar;
import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.presentation.connection.BleConnectionScreen;
import net.rensatix.blecollar2.presentation.device_selection.DeviceListScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The device list. */
public class DeviceListTest extends AppTestCase {

    @Test
    public void scanListsEachCollarOnceAndRowOpensConnection() {
        collar.putInRange();
        new StandInCollar("Other Device", "00:11:22:33:44:55").putInRange();
        new StandInCollar(null, "00:11:22:33:44:66").putInRange();
        DeviceListScreen screen = start(DeviceListScreen.class);
        assertEquals(View.VISIBLE, screen.llScanning.getVisibility());

        // Five seconds ends the first scan, which swaps the scanning panel for the list.
        advance(5000);
        assertEquals(View.VISIBLE, screen.llDeviceList.getVisibility());
        assertEquals(View.GONE, screen.llScanning.getVisibility());
        ListView list = screen.findViewById(R.id.content_devices_found);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("BLE Collar", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("#10F2", ((TextView) row.findViewById(R.id.collarId)).getText().toString());

        // A row click opens BleConnectionScreen for a result with the row's address; an OK result
        // finishes the list with OK too.
        row.performClick();
        ShadowActivity.IntentForResult connection = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BleConnectionScreen.class.getName(), connection.intent.getComponent().getClassName());
        assertEquals(ADDRESS, connection.intent.getStringExtra(BleConnectionScreen.COLLAR_ID));
        shadowOf(screen).receiveResult(connection.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void noCollarFoundThenRescanFindsIt() {
        DeviceListScreen screen = start(DeviceListScreen.class);
        advance(5000);
        assertEquals(View.VISIBLE, screen.llNoDeviceFound.getVisibility());
        assertEquals(screen.getString(R.string.noCollarFound), screen.tvNoDeviceFound.getText().toString());

        collar.putInRange();
        click(screen, R.string.rescan);
        assertEquals(View.VISIBLE, screen.llScanning.getVisibility());
        advance(5000);
        assertEquals(View.VISIBLE, screen.llDeviceList.getVisibility());
    }

    @Test
    public void rescanOrStopBeforeTheDelayedStopLeavesOneStop() {
        collar.putInRange();
        DeviceListScreen screen = start(DeviceListScreen.class);
        advance(2000);
        click(screen, R.string.rescan);
        advance(3000);
        assertEquals("a rescan scans its own five seconds", View.VISIBLE, screen.llScanning.getVisibility());
        advance(2000);
        assertEquals(View.VISIBLE, screen.llDeviceList.getVisibility());

        BleScanner scanner = DependencyFactory.makeBleScanner();
        scanner.startScanningForDevices(screen);
        scanner.stopScanningForDevices();
        advance(5000);
    }

    @Test
    public void bluetoothOffShowsMessageAndStartsNoScan() {
        shadowOf(adapter()).setEnabled(false);
        DeviceListScreen screen = start(DeviceListScreen.class);
        assertEquals(View.VISIBLE, screen.llNoDeviceFound.getVisibility());
        assertEquals(screen.getString(R.string.BTUnavailLong), screen.tvNoDeviceFound.getText().toString());
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void clearForgetsSelectedCollarAndBackCloses() {
        preferences.setSelectedDeviceAddr(ADDRESS);
        preferences.setSelectedDeviceName("BLE Collar");
        DeviceListScreen screen = start(DeviceListScreen.class);
        click(screen, R.string.clear);
        assertEquals("", preferences.getSelectedDeviceAddr());
        assertEquals("", preferences.getSelectedDeviceName());
        assertTrue(screen.isFinishing());

        screen = start(DeviceListScreen.class);
        click(screen, R.string.word_back);
        assertTrue(screen.isFinishing());
    }
}
