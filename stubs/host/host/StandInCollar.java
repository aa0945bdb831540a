// Stand-in for the collar, a device: it lives on Robolectric's Bluetooth shadows and answers the
// collar protocol of CollarCommander as a collar would. A collar that is never put in range never
// answers.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import net.rensatix.blecollar2.domain.ble.CollarCommander;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class StandInCollar {
    public static final int ADVERTISING_INTERVAL_MS = 1000;
    public static final int SAFETY_CUTOFF_MS = 8000;
    /** How often a subscribed connection is told the battery level, changed or not. */
    public static final int BATTERY_REPORT_MS = 10000;
    /** How long each radio answer takes to reach the app. */
    public static final int ANSWER_MS = 10;
    private static final int WRONG_PINS_TO_LOCK = 3;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService collarService;
    private final BluetoothGattService batteryService;
    private final BluetoothGattCharacteristic pinState;
    private final BluetoothGattCharacteristic status;
    private final BluetoothGattCharacteristic batteryLevel;
    private final Set<BluetoothGattCharacteristic> subscribed = new HashSet<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private boolean inRange;
    private boolean authorized;
    private String pin;
    private int wrongPins;
    private int mode;
    private int intensity;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                // Each sighting reports a fixed signal strength of -50 and an empty scan record,
                // unlike a scan on a device, where the strength varies and the scan record carries
                // the advertised data.
                callback.onLeScan(device, -50, new byte[0]);
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private final Runnable safetyCutoff = new Runnable() {
        @Override
        public void run() {
            setOutput(CollarCommander.MODE_OFF, 0);
            indicate(CollarCommander.STATUS_SAFETY_CUTOFF);
        }
    };

    private final Runnable reportBattery = new Runnable() {
        @Override
        public void run() {
            notifyBatteryLevel();
            handler.postDelayed(this, BATTERY_REPORT_MS);
        }
    };

    public StandInCollar(String name, String address) {
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);

        collarService = new BluetoothGattService(UUID.fromString(CollarCommander.COLLAR_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        pinState = addCharacteristic(collarService, CollarCommander.PIN_STATE, BluetoothGattCharacteristic.PROPERTY_READ);
        addCharacteristic(collarService, CollarCommander.PIN, BluetoothGattCharacteristic.PROPERTY_WRITE);
        addCharacteristic(collarService, CollarCommander.AUTHORIZE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        addCharacteristic(collarService, CollarCommander.COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE);
        status = addCharacteristic(collarService, CollarCommander.STATUS, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        batteryService = new BluetoothGattService(UUID.fromString(CollarCommander.BATTERY_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryLevel = addCharacteristic(batteryService, CollarCommander.BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        setBatteryLevel(100);
        presetPin(null);
    }

    /** Gives the collar a PIN (or none, with null), as if one had been written before. */
    public void presetPin(String pin) {
        this.pin = pin;
        pinState.setValue(new byte[]{(byte) (pin == null ? 0 : 1)});
    }

    public void putInRange() {
        inRange = true;
        handler.post(advertise);
        handler.postDelayed(reportBattery, BATTERY_REPORT_MS);
    }

    public void leaveRange() {
        inRange = false;
        handler.removeCallbacks(advertise);
        handler.removeCallbacks(reportBattery);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Sets the level that is read, and notifies it to a subscribed connection. */
    public void setBatteryLevel(int percent) {
        batteryLevel.setValue(new byte[]{(byte) percent});
        notifyBatteryLevel();
    }

    private void notifyBatteryLevel() {
        if (gatt != null && subscribed.contains(batteryLevel)) {
            appCallback.onCharacteristicChanged(gatt, batteryLevel);
        }
    }

    /** What the collar is doing now: CollarCommander.MODE_OFF, _STATIC, _VIBRATION or _TONE. */
    public int getMode() {
        return mode;
    }

    /** The static intensity now given; 0 unless static is on. */
    public int getIntensity() {
        return intensity;
    }

    private static BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CollarCommander.CCC_DESCRIPTOR), 0));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(collarService);
        shadowGatt.addDiscoverableService(batteryService);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        gatt = newGatt;
        subscribed.clear();
        handler.postDelayed(newGatt::connect, ANSWER_MS);
    }

    private void onWrite(String uuid, byte[] value) {
        if (uuid.equals(CollarCommander.PIN)) {
            if (pin == null) {
                presetPin(new String(value, StandardCharsets.US_ASCII));
                indicate(CollarCommander.STATUS_PIN_WRITTEN);
            } else {
                indicate(CollarCommander.STATUS_PIN_REFUSED);
            }
        } else if (uuid.equals(CollarCommander.AUTHORIZE)) {
            if (wrongPins < WRONG_PINS_TO_LOCK && new String(value, StandardCharsets.US_ASCII).equals(pin)) {
                wrongPins = 0;
                authorized = true;
                indicate(CollarCommander.STATUS_AUTHORIZED);
            } else {
                wrongPins++;
                indicate(wrongPins >= WRONG_PINS_TO_LOCK ? CollarCommander.STATUS_LOCKED_OUT : CollarCommander.STATUS_WRONG_PIN);
            }
        } else if (uuid.equals(CollarCommander.COMMAND) && authorized) {
            setOutput(value[0], value[1]);
            if (mode == CollarCommander.MODE_STATIC) {
                handler.postDelayed(safetyCutoff, SAFETY_CUTOFF_MS);
            }
        }
    }

    private void setOutput(int mode, int intensity) {
        handler.removeCallbacks(safetyCutoff);
        this.mode = mode;
        this.intensity = intensity;
    }

    private void indicate(int code) {
        status.setValue(new byte[]{(byte) code});
        if (gatt != null && subscribed.contains(status)) {
            appCallback.onCharacteristicChanged(gatt, status);
        }
    }

    /**
     * Sits between the GATT shadow and the app's callback, to see what the app writes. Answers
     * reach the app ANSWER_MS later on the main looper, as radio answers do.
     */
    private class Link extends BluetoothGattCallback {
        private void answer(Runnable toApp) {
            handler.postDelayed(toApp, ANSWER_MS);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt = null;
                authorized = false;
                setOutput(CollarCommander.MODE_OFF, 0);
            }
            answer(() -> appCallback.onConnectionStateChange(g, gattStatus, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
            answer(() -> appCallback.onServicesDiscovered(g, gattStatus));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int gattStatus) {
            answer(() -> appCallback.onCharacteristicRead(g, characteristic, gattStatus));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int gattStatus) {
            // Any descriptor write counts as subscribing here, whatever value is written, unlike a
            // GATT server under the Bluetooth standard, where writing zero to the client
            // characteristic configuration descriptor turns notifications and indications off
            // again.
            subscribed.add(descriptor.getCharacteristic());
            answer(() -> appCallback.onDescriptorWrite(g, descriptor, gattStatus));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int gattStatus) {
            String uuid = characteristic.getUuid().toString();
            byte[] value = characteristic.getValue().clone();
            answer(() -> {
                appCallback.onCharacteristicWrite(g, characteristic, gattStatus);
                onWrite(uuid, value);
            });
        }
    }
}
