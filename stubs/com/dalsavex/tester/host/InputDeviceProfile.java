/*
 * Stand-in for the system's input-device (HID host) Bluetooth profile, which Robolectric, the
 * app's host here, does not have. It keeps each device's connection state, answers the profile's
 * queries from it, and sends the system's connection-state broadcast whenever a state is set.
 */
package com.dalsavex.tester.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InputDeviceProfile implements BluetoothProfile {

    public static final String ACTION_CONNECTION_STATE_CHANGED =
            "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";

    private final Context mContext;
    private final Map<BluetoothDevice, Integer> mStates = new LinkedHashMap<>();

    public InputDeviceProfile(Context context) {
        mContext = context;
    }

    /**
     * Sets the device's state and broadcasts the change with the state it had before.
     */
    public void setConnectionState(BluetoothDevice device, int state) {
        int previous = getConnectionState(device);
        mStates.put(device, state);
        mContext.sendBroadcast(new Intent(ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(EXTRA_STATE, state)
                .putExtra(EXTRA_PREVIOUS_STATE, previous));
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return getDevicesMatchingConnectionStates(new int[]{STATE_CONNECTED});
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (Map.Entry<BluetoothDevice, Integer> entry : mStates.entrySet()) {
            for (int state : states) {
                if (entry.getValue() == state) {
                    devices.add(entry.getKey());
                }
            }
        }
        return devices;
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        Integer state = mStates.get(device);
        return state == null ? STATE_DISCONNECTED : state;
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onServiceConnected(IBinder service) {
    }

    @Override
    public void onServiceDisconnected() {
    }
}
