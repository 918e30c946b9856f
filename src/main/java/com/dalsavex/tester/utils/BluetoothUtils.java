package com.dalsavex.tester.utils;

import android.bluetooth.BluetoothDevice;

import timber.log.Timber;

/**
 * Reaches BluetoothDevice methods absent from the public SDK by reflection.
 */
public class BluetoothUtils {

    /**
     * The input-device (HID host) profile id, hidden in the public SDK.
     */
    public static final int INPUT_DEVICE = 4;

    /**
     * False when removal is refused or the call itself fails; the two cases are not told apart.
     */
    public static boolean removeBond(BluetoothDevice device) {
        return callHidden(device, "removeBond");
    }

    /**
     * False for a failed call as well as for a device that is not connected.
     */
    public static boolean isConnected(BluetoothDevice device) {
        return callHidden(device, "isConnected");
    }

    /**
     * Calls one of the device's hidden boolean methods; false when the call fails.
     */
    private static boolean callHidden(BluetoothDevice device, String method) {
        try {
            // A null result fails to unbox with a NullPointerException, which the catch below also
            // turns into false.
            return (Boolean) BluetoothDevice.class.getMethod(method).invoke(device);
        } catch (Exception e) {
            Timber.e(e, "BluetoothDevice.%s failed", method);
            return false;
        }
    }
}
