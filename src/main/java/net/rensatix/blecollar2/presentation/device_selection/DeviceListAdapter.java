/*
 * Binds each scanned Bluetooth device to a list row that shows the device name and a collar id
 * built from its address, reusing a recycled row view when one is passed in. Each row's container
 * is tagged with its list position, so a click handler can look the device back up in the same
 * list.
 */
package net.rensatix.blecollar2.presentation.device_selection;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldalix.ble.BleDeviceList;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.domain.collar.CollarFormatter;

public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

    int layoutResourceId;
    BleDeviceList deviceListArray;
    LayoutInflater inflater;

    public DeviceListAdapter(Context context, int layoutResourceId, BleDeviceList deviceListArray) {
        super(context, layoutResourceId, deviceListArray);
        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.layoutResourceId = layoutResourceId;
        this.deviceListArray = deviceListArray;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            rowView = inflater.inflate(layoutResourceId, parent, false);
        }

        TextView tvName = rowView.findViewById(R.id.name);
        TextView tvAddr = rowView.findViewById(R.id.collarId);
        LinearLayout llDeviceRow = rowView.findViewById(R.id.device_row);

        BluetoothDevice device = deviceListArray.get(position);

        tvName.setText(device.getName());
        tvAddr.setText(CollarFormatter.collarId(device.getAddress()));
        // DeviceListScreen.onClick_Row reads this Integer tag as an index into
        // bleScanner.bleDevices.
        llDeviceRow.setTag(position);

        return rowView;
    }
}
