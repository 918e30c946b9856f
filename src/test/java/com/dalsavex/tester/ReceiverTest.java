/*
 * Each test shapes the host with shadow devices, starts the activity and pushes found broadcasts
 * or profile state changes; where a tap or drop starts a worker thread it waits in finishWorkers,
 * then checks the shown addresses, bond states, the latest toast and whether discovery runs.
 */
package com.dalsavex.tester;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.dalsavex.tester.utils.BluetoothUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branches of MainActivity's Bluetooth receiver and of its worker threads' reports.
 */
public class ReceiverTest extends HostedTest {

    @Test
    public void onlyPeripheralsAreListedAndAPadFoundAgainIsReplacedInPlace() {
        start();
        found(device("00:00:00:00:00:09", "Phone", PHONE));
        assertTrue(shownAddresses().isEmpty());
        assertTrue(log().contains("BluetoothDevice.ACTION_FOUND --- "
                + "Device { name : Phone, address : 00:00:00:00:00:09, peripheral: false}"));

        BluetoothDevice pad = device("00:00:00:00:00:01", "Pad", GAMEPAD);
        found(pad);
        found(device("00:00:00:00:00:02", "Pad Two", GAMEPAD));
        // Finding the renamed pad again replaces its row in place: the order stays the same and
        // the row shows the new name.
        shadowOf(pad).setName("Pad Renamed");
        found(pad);
        assertEquals(Arrays.asList("Mac:00:00:00:00:00:01", "Mac:00:00:00:00:00:02"), shownAddresses());
        assertEquals("Pad Renamed", text(row(0), R.id.tv_name));
    }

    @Test
    public void connectingThatEndsOtherwiseToastsFailureAndDropsThePad() {
        start();
        BluetoothDevice pad = device("00:00:00:00:00:01", "Pad", GAMEPAD);
        found(pad);
        changeState(pad, BluetoothProfile.STATE_CONNECTING);
        changeState(pad, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("连接设备失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(shownAddresses().isEmpty());
    }

    @Test
    public void aDroppedPadWithItsBondLeftHasItRemoved() throws Exception {
        BluetoothDevice pad = connectedPad("00:00:00:00:00:01", "Pad");
        start();
        shadowOf(pad).setConnected(false);
        changeState(pad, BluetoothProfile.STATE_DISCONNECTED);
        finishWorkers();
        assertEquals(BluetoothDevice.BOND_NONE, pad.getBondState());
        assertNull(ShadowToast.getTextOfLatestToast());

        // This pad is bonded but never connected or listed; its drop ends in an error toast
        // instead.
        BluetoothDevice stuck = device("00:00:00:00:00:02", "Stuck", GAMEPAD);
        shadowOf(stuck).setBondState(BluetoothDevice.BOND_BONDED);
        changeState(stuck, BluetoothProfile.STATE_DISCONNECTED);
        finishWorkers();
        assertEquals("设备解绑异常！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDropWhileConnectingRestartsTheSearchOnlyWhenTheUserDisconnected() throws Exception {
        BluetoothDevice first = connectedPad("00:00:00:00:00:01", "First");
        BluetoothDevice second = connectedPad("00:00:00:00:00:02", "Second");
        start();
        BluetoothDevice pad = device("00:00:00:00:00:03", "Pad", GAMEPAD);
        shadowOf(pad).setCreatedBond(true);
        found(pad);
        assertEquals(Arrays.asList("Mac:00:00:00:00:00:02", "Mac:00:00:00:00:00:01", "Mac:00:00:00:00:00:03"),
                shownAddresses());
        // Tapping the new pad makes the worker remove the bonds of both connected pads.
        row(2).performClick();
        finishWorkers();
        assertEquals(BluetoothDevice.BOND_NONE, first.getBondState());
        assertEquals(BluetoothDevice.BOND_NONE, second.getBondState());

        // A drop caused by that tap does not restart discovery.
        changeState(first, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(adapter.isDiscovering());

        // Row 0 is the second pad; removing it by its icon marks the coming drop as the user's,
        // and only then does discovery restart.
        row(0).findViewById(R.id.img_remove).performClick();
        finishWorkers();
        changeState(second, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void withTheProfileProxyGoneTapsOnTheListDoNothing() throws Exception {
        connectedPad("00:00:00:00:00:01", "Pad");
        start();
        found(device("00:00:00:00:00:02", "Other", GAMEPAD));
        // With the proxy closed, a tap on a row and on a remove icon leaves the list unchanged and
        // opens no popup.
        adapter.closeProfileProxy(BluetoothUtils.INPUT_DEVICE, profile);
        row(1).performClick();
        row(0).findViewById(R.id.img_remove).performClick();
        finishWorkers();
        assertEquals(Arrays.asList("Mac:00:00:00:00:00:01", "Mac:00:00:00:00:00:02"), shownAddresses());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void bondThatCannotStartAndFailedDisconnectToast() throws Exception {
        BluetoothDevice connected = connectedPad("00:00:00:00:00:01", "Connected");
        // The connected pad cannot be bonded again, and the found pad's createBond is left at its
        // shadow default.
        shadowOf(connected).setCreatedBond(false);
        start();
        found(device("00:00:00:00:00:02", "Pad", GAMEPAD));
        // Tapping the found pad ends with both error toasts and no connecting popup.
        row(1).performClick();
        finishWorkers();
        assertTrue(ShadowToast.showedToast("设备连接异常！"));
        assertTrue(ShadowToast.showedToast("断开连接异常！"));
        assertNull(shadowOf(app).getLatestPopupWindow());
    }
}
