/*
 * Callbacks that BleCommander raises. The characteristic events carry the affected characteristic,
 * and the four connection events each report one outcome of connect() or of a later disconnect.
 */
package com.teldalix.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public interface IHandleBleCommanderEvents {
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic);
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
    void onWriteAcknowlegementReceived(BluetoothGattCharacteristic characteristic);
    void onDescriptorWriteAcknowlegementReceived(BluetoothGattCharacteristic characteristic);
    void onDeviceDisconnected();
    void onConnectionSucceeded();
    void onConnectionAttemptFailed();
    void onConnectionAttempedTimedOut();
}
