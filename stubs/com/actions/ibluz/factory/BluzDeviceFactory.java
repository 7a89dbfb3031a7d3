/*
 * Stand-in for the lamp maker's SDK class com.actions.ibluz.factory.BluzDeviceFactory: hands out
 * the connector. It has no Bluetooth stack of its own; Android's BluetoothDevice carries the
 * device, and the lamp behind it is a com.actions.ibluz.manager.Lamp.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BluzDeviceFactory {

    /**
     * A new connector, or null when the phone has no Bluetooth adapter.
     */
    public static IBluzDevice getDevice(Context context) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return null;
        }
        return new Connector();
    }

    private static class Connector implements IBluzDevice {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnConnectionListener listener;
        private BluetoothDevice connected;
        private boolean released;

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void connect(BluetoothDevice device) {
            if (device.equals(connected)) {
                return;
            }
            if (connected != null) {
                disconnect(connected);
            }
            connected = device;
            report(device, true);
        }

        @Override
        public void disconnect(BluetoothDevice device) {
            if (connected != null && connected.equals(device)) {
                connected = null;
                report(device, false);
            }
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            return connected;
        }

        @Override
        public void release() {
            released = true;
            connected = null;
        }

        private void report(final BluetoothDevice device, final boolean linked) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (released || listener == null) {
                        return;
                    }
                    if (linked) {
                        listener.onConnected(device);
                    } else {
                        listener.onDisconnected(device);
                    }
                }
            });
        }
    }
}
