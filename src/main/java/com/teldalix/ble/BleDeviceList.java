/*
 * ArrayList of discovered devices with a linear, case-sensitive lookup by MAC address, used to
 * keep one entry per device.
 */
package com.teldalix.ble;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class BleDeviceList extends ArrayList<BluetoothDevice> {
    public boolean isAddressInList(String address){
        for(int i = 0; i < this.size(); i++)
        {
            if(this.get(i).getAddress().equals(address))
            {
                return true;
            }
        }
        return false;
    }
}
