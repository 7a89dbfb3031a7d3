/*
 * Lists the phone's paired Bluetooth devices plus those a discovery scan reports, and hands a
 * tapped one to MainActivity's connector. onResume rebuilds the list, registers foundReceiver and
 * starts discovery. onPause undoes both under the same adapter check. The devices list is shared
 * by the receiver, the row click listener and DeviceListAdapter, and each change to it is followed
 * by notifyDataSetChanged. The status line shows the connector's connected device, or a connecting
 * message after a tap.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.factory.IBluzDevice;

import java.util.ArrayList;
import java.util.Set;

/**
 * The link screen. Lists the phone's paired Bluetooth devices and those a discovery scan finds
 * while the screen shows; a tap connects that device through MainActivity's connector. Once the
 * lamp reports it is connected, MainActivity pops this screen.
 */
public class ConnectionFragment extends Fragment implements View.OnClickListener {
    private MainActivity mainActivity;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * A row's position is its index here, so the click listener and DeviceListAdapter read the
     * same entry; any change must be followed by notifyDataSetChanged to keep the ListView in
     * step.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private DeviceListAdapter deviceListAdapter;
    /**
     * Status line: no device, the connected device, or the device a tap is connecting to.
     */
    private TextView currentTextView;

    // Registered only while the screen shows.
    private BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A scan also finds paired devices, which are listed already.
            if (device != null && !devices.contains(device)) {
                devices.add(device);
                deviceListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, adapter and listeners are set up once per view; the list content itself is
        // filled in onResume.
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        mainActivity = (MainActivity) getActivity();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        view.findViewById(R.id.connection_back_Button).setOnClickListener(this);
        currentTextView = (TextView) view.findViewById(R.id.connection_current_text);
        ListView listView = (ListView) view.findViewById(R.id.connection_listView);
        deviceListAdapter = new DeviceListAdapter();
        listView.setAdapter(deviceListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position maps straight into devices, since DeviceListAdapter shows that list
                // in its own order.
                BluetoothDevice device = devices.get(position);
                // A running scan slows the connection down.
                mBluetoothAdapter.cancelDiscovery();
                currentTextView.setText(getString(R.string.connection_connecting, deviceName(device)));
                // Hands the device to the shared connector; this screen does not follow the
                // outcome itself, and the status line keeps the connecting text until onResume
                // rewrites it.
                mainActivity.getBluzConnector().connect(device);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts from an empty list, so a device from an earlier visit only returns if
        // it is paired or found again.
        devices.clear();
        // Without an adapter the phone has no devices, and the list stays empty.
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            // A null set is skipped so addAll is never given null.
            if (bondedDevices != null) {
                devices.addAll(bondedDevices);
            }
            // Registered and unregistered under the same mBluetoothAdapter check, so onPause never
            // unregisters a receiver that was not registered, which Android rejects with an
            // exception.
            mainActivity.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            // Does nothing while Bluetooth is off.
            mBluetoothAdapter.startDiscovery();
        }
        // One notify covers all paired devices; devices a scan finds are notified one at a time in
        // foundReceiver.
        deviceListAdapter.notifyDataSetChanged();
        BluetoothDevice connected = getConnectedDevice();
        if (connected == null) {
            currentTextView.setText(R.string.connection_none);
        } else {
            currentTextView.setText(getString(R.string.connection_current, deviceName(connected)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBluetoothAdapter != null) {
            // Stops the scan so it does not keep running once the screen is gone.
            mBluetoothAdapter.cancelDiscovery();
            mainActivity.unregisterReceiver(foundReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this fragment as its click listener.
        if (v.getId() == R.id.connection_back_Button) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Null when there is no connector or nothing is connected; used both for the status line and
     * to mark the connected row.
     */
    private BluetoothDevice getConnectedDevice() {
        // The connector is null on a phone without Bluetooth.
        IBluzDevice connector = mainActivity.getBluzConnector();
        return connector == null ? null : connector.getConnectedDevice();
    }

    // A device found by a scan may not have told its name; its address stands in.
    private String deviceName(BluetoothDevice device) {
        String name = device.getName();
        return name == null ? device.getAddress() : name;
    }

    /**
     * Reads devices directly rather than a copy, so its count matches the list as long as each
     * change is followed by a notify.
     */
    private class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // simple_list_item_2 gives text1 for the name and text2 for the address line.
                convertView = LayoutInflater.from(mainActivity).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            BluetoothDevice device = devices.get(position);
            TextView nameText = (TextView) convertView.findViewById(android.R.id.text1);
            TextView addressText = (TextView) convertView.findViewById(android.R.id.text2);
            nameText.setText(deviceName(device));
            // equals(null) is false, so with no connection no row is marked; the connected
            // device's row shows its address through the connection_connected_row format.
            if (device.equals(getConnectedDevice())) {
                addressText.setText(getString(R.string.connection_connected_row, device.getAddress()));
            } else {
                addressText.setText(device.getAddress());
            }
            return convertView;
        }
    }
}
