/*
 * Drives one BLE GATT client connection on behalf of a caller-supplied event handler. connect()
 * opens the link through the inner callback and arms a timeout on the handler. Once connected, the
 * callback starts service discovery, caches the discovered services and only then reports success.
 * The read, write and subscribe methods look up a characteristic in that cache by UUID strings and
 * issue the GATT request, and the result comes back through the callback to the handler. bleGatt,
 * bleGattServices, isConnecting and eventHandler are shared by the public methods, the timeout
 * runnable and the callback. Request methods therefore need a completed discovery: before the
 * first one the service cache is null and they do nothing.
 */
package com.teldalix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.telnovo.rscbaselibrary.data.logging.MobileLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleCommander {

    /**
     * Seconds a connect() attempt may take, through service discovery, before the timeout runnable
     * abandons it.
     */
    private static final int CONNECTION_TIMEOUT_SECONDS = 7;
    /**
     * Disconnect status that is reported as a failed connection attempt rather than as a plain
     * disconnect.
     */
    private static final int GATT_ERROR = 133;

    /**
     * Services from the last successful discovery, null until then. closeGatt() leaves it set, but
     * the request methods still do nothing afterwards because bleGatt is null.
     */
    private ArrayList<BluetoothGattService> bleGattServices;
    private BluetoothDevice device;
    private BluetoothGatt bleGatt;
    /**
     * Replaced on each connect(); both the callback and the timeout runnable report to it.
     */
    private IHandleBleCommanderEvents eventHandler;
    private Context context;
    private Handler checkConnectHandler;
    private BleFactory bleFactory;
    private MobileLogger mobileLogger;
    /**
     * True from connect() until discovery succeeds, the link drops or the timeout fires; the
     * pending timeout acts only while it is true.
     */
    private boolean isConnecting = false;


    public BleCommander(Context context, BleFactory bleFactory, Handler checkConnectHandler, MobileLogger mobileLogger) {
        this.bleFactory = bleFactory;
        this.context = context;
        this.checkConnectHandler = checkConnectHandler;
        this.mobileLogger = mobileLogger;
    }

    /**
     * Builds a BluetoothDevice for a MAC address through the system adapter without contacting the
     * device; getRemoteDevice throws IllegalArgumentException for a malformed address.
     */
    public BluetoothDevice getBleDeviceFromAddress(String address){
        mobileLogger.logDebugEvent(this, "GetBleDeviceFromAddress: " + address);
        BluetoothManager bleManager = bleFactory.getBLEManager();
        BluetoothAdapter bleAdapter = bleManager.getAdapter();
        return bleAdapter.getRemoteDevice(address);
    }

    /**
     * True from the connectGatt() call until closeGatt(), so it already returns true while the
     * connection is still being set up and before any services are known.
     */
    public boolean isConnected() {
        return bleGatt != null;
    }

    /**
     * Only starts the attempt; the outcome arrives later as onConnectionSucceeded,
     * onConnectionAttemptFailed, onDeviceDisconnected or onConnectionAttempedTimedOut.
     */
    public void connect(BluetoothDevice device, final IHandleBleCommanderEvents eventHandler) {
        mobileLogger.logDebugEvent(this, "connect");
        this.device = device;
        this.eventHandler = eventHandler;
        isConnecting = true;
        // autoConnect false requests a direct connection to the device instead of waiting in the
        // background for it to appear.
        bleGatt = device.connectGatt(context, false, new BLECallbackGatt());

        // An earlier attempt's timeout is removed, so it cannot end this one. The isConnecting
        // check makes it a no-op once the attempt has ended. Example: it fires 7 * 1000 = 7000 ms
        // after connect().
        checkConnectHandler.removeCallbacksAndMessages(null);
        checkConnectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnecting) {
                    mobileLogger.logInfoEvent(this, "Connection Attempt Timed Out");
                    isConnecting = false;
                    closeGatt();
                    eventHandler.onConnectionAttempedTimedOut();
                }
            }
        }, CONNECTION_TIMEOUT_SECONDS * 1000);
    }

    /**
     * Only requests the disconnect; closing the client and telling the handler happen in
     * onConnectionStateChange when STATE_DISCONNECTED arrives. Does nothing when no client is
     * open.
     */
    public void disconnect() {
        mobileLogger.logDebugEvent(this, "disconnect");
        if (bleGatt != null) {
            mobileLogger.logInfoEvent(this, "Attempting to Disconnect...");
            bleGatt.disconnect();
        }
    }

    /**
     * Issues a read for every characteristic matching both UUIDs, and the value arrives in
     * onCharacteristicRead. UUID.toString() yields lowercase hyphenated text, so the arguments
     * must use that form: an uppercase string never matches and the call quietly does nothing.
     */
    public void readFromCharacteristic(String uuidService, String uuidCharacteristic) {
        mobileLogger.logDebugEvent(this, "readFromCharacteristic");
        if (bleGattServices != null) {
            for (BluetoothGattService service : bleGattServices) {
                if (service.getUuid().toString().compareTo(uuidService) == 0) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        if (characteristic.getUuid().toString().compareTo(uuidCharacteristic) == 0) {
                            if (bleGatt != null) {
                                mobileLogger.logInfoEvent(this, "Attempting to Read Characteristic");
                                bleGatt.readCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Enables notifications in two steps: setCharacteristicNotification lets the local stack
     * deliver onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the given
     * descriptor asks the device to send them. Completion comes back through onDescriptorWrite.
     */
    public void subscribeToCharacteristicNotifications(String uuidService, String uuidCharacteristic, String uuidDescriptor) {
        mobileLogger.logDebugEvent(this, "subscribeToCharacteristicNotifications");
        if (bleGattServices != null) {
            for (BluetoothGattService service : bleGattServices) {
                if (service.getUuid().toString().compareTo(uuidService) == 0) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        if (characteristic.getUuid().toString().compareTo(uuidCharacteristic) == 0) {
                            if (bleGatt != null) {
                                mobileLogger.logInfoEvent(this, "Attempting to Subscribe to Characteristic for Notification");
                                bleGatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(uuidDescriptor));
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                bleGatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Differs from subscribeToCharacteristicNotifications only in the descriptor value written,
     * ENABLE_INDICATION_VALUE, which asks the device for indications instead of notifications.
     */
    public void subscribeToCharacteristicIndications(String uuidService, String uuidCharacteristic, String uuidDescriptor) {
        mobileLogger.logDebugEvent(this, "subscribeToCharacteristicIndications");
        if (bleGattServices != null) {
            for (BluetoothGattService service : bleGattServices) {
                if (service.getUuid().toString().compareTo(uuidService) == 0) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        if (characteristic.getUuid().toString().compareTo(uuidCharacteristic) == 0) {
                            if (bleGatt != null) {
                                mobileLogger.logInfoEvent(this, "Attempting to Subscribe to Characteristic for Indication");
                                bleGatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(uuidDescriptor));
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                bleGatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the value on the cached characteristic object and writes it with WRITE_TYPE_DEFAULT, a
     * write with response, so the device's acknowledgement returns through onCharacteristicWrite.
     * As with the other lookups, each matching characteristic gets the write.
     */
    public void writeToCharacteristic(String uuidService, String uuidCharacteristic, byte[] message) {
        mobileLogger.logDebugEvent(this, "writeToCharacteristic");
        if (bleGattServices != null) {
            for (BluetoothGattService service : bleGattServices) {
                if (service.getUuid().toString().compareTo(uuidService) == 0) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        if (characteristic.getUuid().toString().compareTo(uuidCharacteristic) == 0) {
                            if (bleGatt != null) {
                                mobileLogger.logInfoEvent(this, "Attempting to Write to Characteristic");
                                characteristic.setValue(message);
                                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                bleGatt.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the GATT client and clears the references, which makes isConnected() false and
     * turns the request methods into no-ops.
     */
    private void closeGatt() {
        mobileLogger.logDebugEvent(this, "closeGatt");
        if (bleGatt != null) {
            bleGatt.close();
        }
        bleGatt = null;
        device = null;
    }

    /**
     * Receives the stack's GATT events for the client opened in connect() and turns them into
     * calls on eventHandler.
     */
    private class BLECallbackGatt extends BluetoothGattCallback {

        /**
         * Arrives for characteristics enabled with setCharacteristicNotification and is forwarded
         * without any status check.
         */
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mobileLogger.logDebugEvent(this, "onCharacteristicChanged");
            eventHandler.onCharacteristicChanged(characteristic);
        }

        /**
         * A failed read is not passed on; only the call itself is logged.
         */
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mobileLogger.logDebugEvent(this, "onCharacteristicRead");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                eventHandler.onCharacteristicRead(characteristic);
            }
        }

        /**
         * Runs once the device acknowledges a default-type write; a non-success status is logged
         * but not forwarded.
         */
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mobileLogger.logDebugEvent(this, "onCharacteristicWrite: " + String.valueOf(status));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                eventHandler.onWriteAcknowlegementReceived(characteristic);
            }
        }

        /**
         * Connected is not reported yet: discovery runs first, and success is raised from
         * onServicesDiscovered.
         */
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mobileLogger.logDebugEvent(this, "onConnectionStateChange");
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                mobileLogger.logInfoEvent(this, "Connected to Gatt - Status: " + String.valueOf(status));
                gatt.discoverServices();
            }
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                mobileLogger.logInfoEvent(this, "Disconnected from Gatt - Status: " + String.valueOf(status));
                // Clearing isConnecting first keeps a still-pending timeout from closing the
                // client again and reporting a second outcome.
                isConnecting = false;
                closeGatt();
                // Example: a drop with status GATT_ERROR goes to onConnectionAttemptFailed, and
                // any other status goes to onDeviceDisconnected, whether or not a connection had
                // been completed.
                if (status == GATT_ERROR) {
                    eventHandler.onConnectionAttemptFailed();
                } else {
                    eventHandler.onDeviceDisconnected();
                }
            }
        }

        /**
         * If discovery fails, nothing is reported and isConnecting stays true, so the attempt ends
         * through the connect() timeout and onConnectionAttempedTimedOut.
         */
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mobileLogger.logDebugEvent(this, "onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mobileLogger.logInfoEvent(this, "Services Discovered");
                // Success is declared only here, so the service cache is filled by the time the
                // handler's onConnectionSucceeded runs.
                isConnecting = false;
                bleGattServices = (ArrayList) gatt.getServices();
                eventHandler.onConnectionSucceeded();
            }
        }

        /**
         * Forwards the descriptor's characteristic whatever the status, so a failed subscription
         * also reaches onDescriptorWriteAcknowlegementReceived; only the success log depends on
         * the status.
         */
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mobileLogger.logDebugEvent(this, "onDescriptorWrite:" + String.valueOf(status));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mobileLogger.logInfoEvent(this, "Subscription Successful: " + descriptor.getCharacteristic().getUuid().toString());
            }
            eventHandler.onDescriptorWriteAcknowlegementReceived(descriptor.getCharacteristic());
        }
    }
}
