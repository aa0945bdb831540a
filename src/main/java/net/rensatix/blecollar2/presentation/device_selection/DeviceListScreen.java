/*
 * Drops any current collar connection, scans for nearby BLE devices and lists them; tapping a row
 * opens the connection screen for that device's address, and its result is passed on to the
 * navigator. Scanner callbacks pick which panel is visible: the scanning panel, the device list,
 * or the no-device panel, which also shows the Bluetooth-unavailable message. The adapter and the
 * row and scan-stop handlers all read the scanner's bleDevices list, so a row position always
 * indexes the same entry. onCreate has to inject dependencies and look up the layouts before
 * scanForCollars runs, because the mode setters touch those layouts.
 */
package net.rensatix.blecollar2.presentation.device_selection;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalix.ble.BleScanner;
import com.teldalix.ble.IHandleBLEScannerEvents;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.presentation.base.RscScreen;

public class DeviceListScreen extends RscScreen implements IHandleBLEScannerEvents {
    public static final String TAG = "DeviceListScreen";
    public static final String ME_TAG = "DL";
    /**
     * Request code passed when launching the connection screen and matched again in
     * onActivityResult.
     */
    public static final int SCREEN_CONNECT = 1;

    private BleScanner bleScanner;
    private CollarCommander collarCommander;
    private DeviceListAdapter deviceListAdapter;
    private ListView lvContentDevicesFound;

    public LinearLayout llScanning;
    public LinearLayout llDeviceList;
    public LinearLayout llNoDeviceFound;
    public TextView tvNoDeviceFound;

    public void inject_bleScanner(BleScanner bs) { bleScanner = bs;  }
    @Override
    public void inject_collarCommander(CollarCommander cc) {
        collarCommander = cc;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        mobileLogger.logDebugEvent(this, "onCreate");

        inject_bleScanner(DependencyFactory.makeBleScanner());
        inject_collarCommander(DependencyFactory.makeCollarCommander());

        // Any existing collar connection is dropped whenever this screen is created, before a new
        // scan starts.
        collarCommander.disconnect();

        lvContentDevicesFound = findViewById(R.id.content_devices_found);
        llScanning = findViewById(R.id.scanning_layout);
        llDeviceList = findViewById(R.id.device_list_layout);
        llNoDeviceFound = findViewById(R.id.no_device_found_layout);
        tvNoDeviceFound = findViewById(R.id.no_device_found_text);

        // The adapter is handed the scanner's own bleDevices list, so notifyDataSetChanged is
        // enough to show newly found devices.
        deviceListAdapter = new DeviceListAdapter(this, R.layout.row_devicelist, bleScanner.bleDevices);
        lvContentDevicesFound.setAdapter(deviceListAdapter);

        scanForCollars();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mobileLogger.logDebugEvent(this, "onActivityResult");

        // Only the connection screen's result is handled; any other request code is ignored.
        switch(requestCode) {
            case SCREEN_CONNECT:
                navigator.finishBleConnectionScreen(this, resultCode);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mobileLogger.logUIEvent(this, "HW Back Button Clicked");
            navigator.finishActivity(this);
        }
        // The back key is still passed on to the superclass after the navigator has been told to
        // finish.
        return super.onKeyDown(keyCode, event);
    }

    public void onClick_Back(View v) {
        mobileLogger.logUIEvent(this, "SW Back Button Clicked");
        navigator.finishActivity(this);
    }

    public void onClick_Rescan(View v) {
        mobileLogger.logUIEvent(this, "Rescan Button Clicked");
        scanForCollars();
    }

    public void onClick_Clear(View v) {
        mobileLogger.logUIEvent(this, "Clear Button Clicked");
        // Clear blanks both the stored device name and the stored address before the overlay
        // closes.
        preferences.setSelectedDeviceName("");
        preferences.setSelectedDeviceAddr("");
        navigator.finishOverlayActivity(this);
    }

    public void onClick_Row(View v) {
        // The position comes from the tag DeviceListAdapter.getView put on the row layout.
        int index = (Integer) v.getTag();
        BluetoothDevice bleDevice = bleScanner.bleDevices.get(index);
        mobileLogger.logUIEvent(this, "Row Clicked: " + bleDevice.getAddress());
        navigator.launchBleConnectionScreen(this, SCREEN_CONNECT, bleDevice.getAddress());
    }

    public void scanForCollars() {
        // When Bluetooth is unavailable, no scan starts and the no-device panel shows the
        // Bluetooth message instead.
        if(collarCommander.isBluetoothAvailable()) {
            mobileLogger.logDebugEvent(this, "scanForCollars: " + String.valueOf(BleScanner.SCAN_SECONDS) + " seconds");
            setScreenMode_Scanning();
            // Passing this registers the screen for onNewBleDeviceFound and onBleScanningStopped.
            bleScanner.startScanningForDevices(this);
        } else {
            setScreenMode_BluetoothNotEnabled();
        }
    }

    @Override
    public void onNewBleDeviceFound() {
        // The adapter refresh is posted to the UI thread, where list views must be updated.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Inside the Runnable, this refers to the Runnable itself, so that object is what
                // the logger receives.
                mobileLogger.logDebugEvent(this, "onNewBleDeviceFound");
                deviceListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBleScanningStopped() {
        mobileLogger.logDebugEvent(this, "onBleScanningStopped");
        // An empty result after the scan shows the no-device panel; otherwise the list is shown.
        if (bleScanner.bleDevices.size() == 0) {
            setScreenMode_NoDevicesFound();
        } else {
            setScreenMode_DeviceList();
        }
    }

    /**
     * Each mode setter leaves exactly one of the three panels visible.
     */
    public void setScreenMode_Scanning() {
        llScanning.setVisibility(View.VISIBLE);
        llDeviceList.setVisibility(View.GONE);
        llNoDeviceFound.setVisibility(View.GONE);
    }
    public void setScreenMode_DeviceList() {
        llScanning.setVisibility(View.GONE);
        llDeviceList.setVisibility(View.VISIBLE);
        llNoDeviceFound.setVisibility(View.GONE);
    }
    public void setScreenMode_NoDevicesFound() {
        llScanning.setVisibility(View.GONE);
        llDeviceList.setVisibility(View.GONE);
        tvNoDeviceFound.setText(R.string.noCollarFound);
        llNoDeviceFound.setVisibility(View.VISIBLE);

    }
    /**
     * Reuses the no-device panel and changes only its text.
     */
    public void setScreenMode_BluetoothNotEnabled() {
        llScanning.setVisibility(View.GONE);
        llDeviceList.setVisibility(View.GONE);
        tvNoDeviceFound.setText(R.string.BTUnavailLong);
        llNoDeviceFound.setVisibility(View.VISIBLE);
    }

}
