/*
 * Runs a timed BLE scan with the legacy startLeScan API. It collects in the public bleDevices list
 * each device whose advertised name equals deviceNameToScanFor, once per address, and each new
 * match raises onNewBleDeviceFound. The scan ends after SCAN_SECONDS through the handler, or
 * earlier through stopScanningForDevices(), and either way raises onBleScanningStopped. The
 * callback object is created once and reused, so stopLeScan receives the same callback that
 * started the scan.
 */
package com.teldalix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Handler;

import com.telnovo.rscbaselibrary.data.logging.MobileLogger;

public class BleScanner {

    /**
     * Results of the current scan, read directly by callers.
     */
    public BleDeviceList bleDevices;

    private static final String TAG = "BleScanner";
    public static final int SCAN_SECONDS = 5;
    private BluetoothManager bleManager;
    private BluetoothAdapter bleAdapter;
    private Handler scanHandler;
    private BleFactory bleFactory;
    private String deviceNameToScanFor;
    private CallbackScanBLE callbackScanBLE;
    private IHandleBLEScannerEvents eventHandler;
    private MobileLogger mobileLogger;

    public static final boolean IS_LOGGING = true;

    public BleScanner(String deviceNameToScanFor, BleFactory bleFactory, Handler scanHandler, BleDeviceList bleDevices, MobileLogger mobileLogger) {
        this.deviceNameToScanFor = deviceNameToScanFor;
        this.bleFactory = bleFactory;
        this.scanHandler = scanHandler;
        this.bleDevices = bleDevices;
        this.mobileLogger = mobileLogger;
        this.callbackScanBLE = new CallbackScanBLE();
    }

    public void startScanningForDevices(IHandleBLEScannerEvents eventHandler) {
        mobileLogger.logInfoEvent(this, "Starting Scan: "+String.valueOf(SCAN_SECONDS)+" seconds");
        this.eventHandler = eventHandler;

        // Results from a previous scan are dropped, so each scan reports only what it finds
        // itself.
        bleDevices.clear();
        // Posted before the scan starts, in place of any stop still pending. The stop relies on
        // bleAdapter and eventHandler, both of which this method sets.
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanningForDevices();
            }
        }, SCAN_SECONDS * 1000);
        bleManager = bleFactory.getBLEManager();
        bleAdapter = bleManager.getAdapter();
        bleAdapter.startLeScan(callbackScanBLE);
    }

    /**
     * Precondition: a scan was started, since bleAdapter is set only in startScanningForDevices
     * and is nulled here. Cancelling the pending stop keeps a manual call from being followed by a
     * second, timed one.
     */
    public void stopScanningForDevices() {
        mobileLogger.logInfoEvent(this, "Stopping Scan");
        scanHandler.removeCallbacksAndMessages(null);
        bleAdapter.stopLeScan(callbackScanBLE);
        bleAdapter = null;
        bleManager = null;
        eventHandler.onBleScanningStopped();
    }

    public class CallbackScanBLE implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mobileLogger.logInfoEvent(this, "Device Discovered: " + device.getName()+" / "+ device.getAddress()+" / "+String.valueOf(rssi)+"dB");
            // Devices without an advertised name are skipped. The name match is exact and
            // case-sensitive, and the address check means repeated reports from one device raise
            // only one event.
            if (device.getName() != null){
                if (device.getName().equals(deviceNameToScanFor)) {
                    if(!bleDevices.isAddressInList(device.getAddress())) {
                        bleDevices.add(device);
                        eventHandler.onNewBleDeviceFound();
                    }
                }
            }
        }
    }
}
