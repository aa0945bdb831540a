/*
 * Static constructors that wire BleScanner and BleCommander to a new BleFactory, a new Handler and
 * a logger. new Handler() binds to the calling thread's Looper, so these must be called on a
 * thread that has one.
 */
package com.teldalix.ble;

import android.content.Context;
import android.os.Handler;

import com.telnovo.rscbaselibrary.application.RscDependencyFactory;

public abstract class BleDependencyFactory {
    public static BleScanner makeBleScanner(String deviceNameToScanFor, Context context){
        return new BleScanner(deviceNameToScanFor,
                new BleFactory(context),
                new Handler(),
                new BleDeviceList(),
                RscDependencyFactory.makeMobileLogger()
        );
    }

    public static BleCommander makeBleCommander(Context context){
        return new BleCommander(context,
                new BleFactory(context),
                new Handler(),
                RscDependencyFactory.makeMobileLogger()
        );
    }
}
