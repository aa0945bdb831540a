/*
 * Drives the collar over BLE through one BleCommander. connect sets the handler and clears
 * authorization. Once the link is up, the commander subscribes to STATUS. The acknowledgement of
 * that subscription triggers a read of PIN_STATE, which tells the handler whether a PIN is set.
 * PIN and authorize writes are answered by status codes on STATUS, and only STATUS_AUTHORIZED
 * makes isAuthorized true. Commands are two-byte writes to COMMAND. Battery level is subscribed
 * to, then read once its subscription is acknowledged. Each callback calls eventHandler directly,
 * so it must be set through connect or setEventHandler before any event arrives.
 */
package net.rensatix.blecollar2.domain.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.teldalix.ble.BleCommander;
import com.teldalix.ble.IHandleBleCommanderEvents;
import com.telnovo.rscbaselibrary.data.logging.MobileLogger;

import net.rensatix.blecollar2.domain.preferences.Preferences;

import java.nio.charset.StandardCharsets;

/**
 * Speaks the collar protocol through one BleCommander and passes each collar answer on to the
 * current event handler. Status codes arrive as indications on the status characteristic.
 */
public class CollarCommander implements IHandleBleCommanderEvents {

    /**
     * DependencyFactory.makeBleScanner passes this name to the scanner; DeviceListTest expects
     * only devices advertising it to be listed.
     */
    public static final String COLLAR_NAME = "BLE Collar";

    // UUIDs are lowercase, since BleCommander compares them as strings.
    public static final String CCC_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String COLLAR_SERVICE = "a7c10000-5c1e-4c6b-9b7e-2f3d6c0e8a10";
    /**
     * Read once STATUS indications are live; the first byte is 0 when the collar has no PIN, and
     * any other value when it has one.
     */
    public static final String PIN_STATE = "a7c10001-5c1e-4c6b-9b7e-2f3d6c0e8a10";
    /**
     * setPin writes here; the collar answers with STATUS_PIN_WRITTEN or STATUS_PIN_REFUSED.
     */
    public static final String PIN = "a7c10002-5c1e-4c6b-9b7e-2f3d6c0e8a10";
    /**
     * authorizePin writes here; the answer is STATUS_AUTHORIZED, STATUS_WRONG_PIN or
     * STATUS_LOCKED_OUT.
     */
    public static final String AUTHORIZE = "a7c10003-5c1e-4c6b-9b7e-2f3d6c0e8a10";
    /**
     * Takes the two-byte [mode, intensity] that sendCommand builds.
     */
    public static final String COMMAND = "a7c10004-5c1e-4c6b-9b7e-2f3d6c0e8a10";
    /**
     * Indications on this characteristic carry one status code in the first byte.
     */
    public static final String STATUS = "a7c10005-5c1e-4c6b-9b7e-2f3d6c0e8a10";
    public static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
    /**
     * One unsigned byte, delivered by both reads and notifications.
     */
    public static final String BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";

    // Command modes, written as [mode, intensity]
    public static final int MODE_OFF = 0;
    public static final int MODE_STATIC = 1;
    public static final int MODE_VIBRATION = 2;
    public static final int MODE_TONE = 3;

    // Status codes
    public static final int STATUS_PIN_WRITTEN = 1;
    /**
     * onCharacteristicChanged logs any code outside 1 to 6 and otherwise ignores it.
     */
    public static final int STATUS_PIN_REFUSED = 2;
    public static final int STATUS_AUTHORIZED = 3;
    public static final int STATUS_WRONG_PIN = 4;
    public static final int STATUS_LOCKED_OUT = 5;
    public static final int STATUS_SAFETY_CUTOFF = 6;

    private BleCommander bleCommander;
    private Context context;
    private Preferences preferences;
    private MobileLogger mobileLogger;
    /**
     * Receives every collar event; connect and setEventHandler each replace it.
     */
    private IHandleCollarCommanderEvents eventHandler;
    /**
     * Set true only on STATUS_AUTHORIZED. Cleared by connect, onDeviceDisconnected and
     * onConnectionAttemptFailed.
     */
    private boolean isAuthorized = false;

    public CollarCommander(BleCommander bleCommander, Context context, Preferences preferences, MobileLogger mobileLogger) {
        this.bleCommander = bleCommander;
        this.context = context;
        this.preferences = preferences;
        this.mobileLogger = mobileLogger;
    }

    /**
     * Moves later events to a new receiver without touching the current connection.
     */
    public void setEventHandler(IHandleCollarCommanderEvents eventHandler) {
        this.eventHandler = eventHandler;
    }

    public boolean isBluetoothAvailable() {
        // getAdapter gives null on hardware without Bluetooth, and that case reports false, as
        // does an adapter that is turned off.
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isValidCollarSelected() {
        // Only checks the format of the stored address (upper-case XX:XX:XX:XX:XX:XX). Nothing is
        // sent to the collar, so a well-formed address of a collar out of range still gives true.
        return BluetoothAdapter.checkBluetoothAddress(preferences.getSelectedDeviceAddr());
    }

    public BluetoothDevice getCollarFromAddress(String address) {
        return bleCommander.getBleDeviceFromAddress(address);
    }

    public void connect(IHandleCollarCommanderEvents eventHandler, BluetoothDevice collar) {
        mobileLogger.logDebugEvent(this, "connect");
        // The handler is set before bleCommander.connect so the very first callback reaches it,
        // and authorization from an earlier link never carries over.
        this.eventHandler = eventHandler;
        isAuthorized = false;
        bleCommander.connect(collar, this);
    }

    public void disconnect() {
        // isAuthorized is not touched here; it is cleared when BleCommander reports
        // onDeviceDisconnected.
        bleCommander.disconnect();
    }

    public boolean isConnected() {
        return bleCommander.isConnected();
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    public void setPin(String pin) {
        // The PIN is sent as ASCII characters, so "0409" becomes the four bytes 0x30 0x34 0x30
        // 0x39.
        bleCommander.writeToCharacteristic(COLLAR_SERVICE, PIN, pin.getBytes(StandardCharsets.US_ASCII));
    }

    public void authorizePin(String pin) {
        bleCommander.writeToCharacteristic(COLLAR_SERVICE, AUTHORIZE, pin.getBytes(StandardCharsets.US_ASCII));
    }

    public void beginReadingBattery() {
        // Once the descriptor write is acknowledged, onDescriptorWriteAcknowlegementReceived reads
        // the level, so the handler gets a value before the level changes.
        bleCommander.subscribeToCharacteristicNotifications(BATTERY_SERVICE, BATTERY_LEVEL, CCC_DESCRIPTOR);
    }

    public void startContinuousStatic() {
        // Only the static mode uses the stored intensity; vibration and tone always send 0.
        sendCommand(MODE_STATIC, preferences.getStimulationIntensity());
    }

    public void startContinuousVibration() {
        sendCommand(MODE_VIBRATION, 0);
    }

    public void startContinuousTone() {
        sendCommand(MODE_TONE, 0);
    }

    public void stopContinuousStatic() {
        // All three stops send the same MODE_OFF command, so any of them ends whichever mode is
        // running.
        stopContinuousCorrection();
    }

    public void stopContinuousVibration() {
        stopContinuousCorrection();
    }

    public void stopContinuousTone() {
        stopContinuousCorrection();
    }

    public void stopContinuousCorrection() {
        sendCommand(MODE_OFF, 0);
    }

    private void sendCommand(int mode, int intensity) {
        mobileLogger.logDebugEvent(this, "sendCommand: " + mode + " / " + intensity);
        // The (byte) casts keep the low 8 bits, so an intensity of 300 would go out as 44.
        bleCommander.writeToCharacteristic(COLLAR_SERVICE, COMMAND, new byte[]{(byte) mode, (byte) intensity});
    }

    // BleCommander events

    @Override
    public void onConnectionSucceeded() {
        // The handler hears of the connection before the STATUS subscription starts, and so before
        // any PIN or status event.
        eventHandler.onConnectionSucceeded();
        bleCommander.subscribeToCharacteristicIndications(COLLAR_SERVICE, STATUS, CCC_DESCRIPTOR);
    }

    @Override
    public void onDescriptorWriteAcknowlegementReceived(BluetoothGattCharacteristic characteristic) {
        // UUID.toString gives lowercase text, which is why it can be compared directly with the
        // constants above.
        String uuid = characteristic.getUuid().toString();
        if (uuid.equals(STATUS)) {
            // PIN_STATE is read only after the STATUS subscription is confirmed, so the status
            // answer to a later PIN write cannot be missed.
            bleCommander.readFromCharacteristic(COLLAR_SERVICE, PIN_STATE);
        } else if (uuid.equals(BATTERY_LEVEL)) {
            bleCommander.readFromCharacteristic(BATTERY_SERVICE, BATTERY_LEVEL);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        if (uuid.equals(PIN_STATE)) {
            // Expects at least one byte; any nonzero value counts as a PIN being present.
            if (characteristic.getValue()[0] == 0) {
                eventHandler.onNoPinDetected();
            } else {
                eventHandler.onPinDetected();
            }
        } else if (uuid.equals(BATTERY_LEVEL)) {
            // & 0xff reads the byte as unsigned, so 0xC8 reports 200, not -56.
            eventHandler.onBatteryRead(characteristic.getValue()[0] & 0xff);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        if (uuid.equals(BATTERY_LEVEL)) {
            eventHandler.onBatteryRead(characteristic.getValue()[0] & 0xff);
        } else if (uuid.equals(STATUS)) {
            // Not masked: a byte above 127 becomes negative and matches no case.
            int status = characteristic.getValue()[0];
            mobileLogger.logInfoEvent(this, "Collar Status: " + status);
            switch (status) {
                case STATUS_PIN_WRITTEN:
                    eventHandler.onPinWriteSucceeded();
                    break;
                case STATUS_PIN_REFUSED:
                    eventHandler.onPinWriteFailed();
                    break;
                case STATUS_AUTHORIZED:
                    // Set before the handler runs, so the handler already sees isAuthorized() as
                    // true.
                    isAuthorized = true;
                    eventHandler.onAuthorizationSucceeded();
                    break;
                case STATUS_WRONG_PIN:
                    eventHandler.onAuthorizationFailed();
                    break;
                case STATUS_LOCKED_OUT:
                    eventHandler.onAuthorizationLockedOut();
                    break;
                case STATUS_SAFETY_CUTOFF:
                    eventHandler.onSafetyCutoff();
                    break;
            }
        }
    }

    @Override
    public void onWriteAcknowlegementReceived(BluetoothGattCharacteristic characteristic) {
        // Write acknowledgements are only logged; the outcome of PIN and authorize writes comes
        // from STATUS instead.
        mobileLogger.logDebugEvent(this, "Write Acknowledged: " + characteristic.getUuid());
    }

    @Override
    public void onDeviceDisconnected() {
        // Cleared before the handler runs, so the handler already sees the collar as not
        // authorized.
        isAuthorized = false;
        eventHandler.onDeviceDisconnected();
    }

    @Override
    public void onConnectionAttemptFailed() {
        isAuthorized = false;
        eventHandler.onConnectionAttemptFailed();
    }

    @Override
    public void onConnectionAttempedTimedOut() {
        eventHandler.onConnectionAttemptTimedOut();
    }
}
