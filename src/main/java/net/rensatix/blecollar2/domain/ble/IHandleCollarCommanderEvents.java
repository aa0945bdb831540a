package net.rensatix.blecollar2.domain.ble;

/**
 * Collar events passed on by CollarCommander. They may arrive off the UI thread.
 */
public interface IHandleCollarCommanderEvents {
    void onConnectionSucceeded();
    void onConnectionAttemptFailed();
    void onConnectionAttemptTimedOut();
    void onNoPinDetected();
    void onPinDetected();
    void onAuthorizationSucceeded();
    void onAuthorizationFailed();
    void onAuthorizationLockedOut();
    void onPinWriteSucceeded();
    void onPinWriteFailed();
    void onBatteryRead(int batteryPercent);
    void onSafetyCutoff();
    void onDeviceDisconnected();
}
