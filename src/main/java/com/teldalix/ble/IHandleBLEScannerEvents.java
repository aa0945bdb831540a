/*
 * Callbacks a BLE scan listener implements: one as each new device is found, one when scanning
 * stops.
 */
package com.teldalix.ble;

public interface IHandleBLEScannerEvents {
    void onNewBleDeviceFound();
    void onBleScanningStopped();
}
