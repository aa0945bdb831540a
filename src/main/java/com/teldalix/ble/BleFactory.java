/*
 * Resolves the system BluetoothManager from the Context it holds, querying the service again on
 * each call.
 */
package com.teldalix.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

class BleFactory {

    private Context context;

    public BleFactory(Context context) {
        this.context = context;
    }

    public BluetoothManager getBLEManager() {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
