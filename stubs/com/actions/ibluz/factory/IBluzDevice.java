/*
 * Stand-in for the lamp maker's SDK interface com.actions.ibluz.factory.IBluzDevice: the link to
 * one lamp at a time over the phone's Bluetooth. BluzDeviceFactory.getDevice gives one.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

    /**
     * Reports arrive on the main thread after the call that caused them has returned.
     */
    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    void setOnConnectionListener(OnConnectionListener listener);

    /**
     * Drops the lamp linked before, if another one is.
     */
    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    /**
     * Null while no lamp is linked.
     */
    BluetoothDevice getConnectedDevice();

    /**
     * Drops the link without a report; nothing is reported afterwards.
     */
    void release();
}
