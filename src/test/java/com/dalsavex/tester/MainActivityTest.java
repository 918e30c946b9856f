/*
 * Drives MainActivity on Robolectric one scenario per test: pager and list set-up, the enable and
 * permission prompts, search toggling, listing, bonding and unbonding pads, the gamepad and log
 * pages, settings shortcuts, broadcast logging and tear-down. Each test adjusts the host
 * HostedTest prepares, calls start, then acts through clicks, broadcasts, profile state changes or
 * input events and checks views, shadows and log lines. The private helpers read the gamepad
 * view's inner parts by reflection, so renaming those fields or their parts breaks these tests.
 */
package com.dalsavex.tester;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalsavex.tester.utils.BluetoothUtils;
import com.dalsavex.tester.utils.ScreenUtil;
import com.dalsavex.tester.view.EventLogView;
import com.dalsavex.tester.view.GamepadView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each job of ../shared/JOBS.md, through MainActivity as the app joins it.
 */
public class MainActivityTest extends HostedTest {
    /**
     * The single permission the activity requests; requests and results below are compared against
     * this array.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * A plain start fills the pager with the gamepad page then the log page, gives the search
     * button the label it shows while discovery runs, plants exactly one Timber tree, logs the
     * profile line and initialises ScreenUtil.
     */
    @Test
    public void startShowsPagerBottomBarAndListWithLogAndScreenSetUp() {
        start();
        ViewPager pager = view(R.id.vp_test);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof GamepadView);
        assertTrue(pager.getChildAt(1) instanceof EventLogView);
        assertEquals("停止搜索", text(activity.getWindow().getDecorView(), R.id.btn_discovery));
        assertTrue(view(R.id.btn_system_bluetooth).isShown());
        assertTrue(((RecyclerView) view(R.id.rv_device)).getAdapter() instanceof DeviceAdapter);
        assertEquals(1, Timber.treeCount());
        assertTrue(log().contains("Input Device Profile is enable : true"));
        // ScreenUtil keeps its width private, so it is read by reflection and compared with the
        // application's display width.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels,
                (int) ReflectionHelpers.getField(ScreenUtil.getInstance(), "screenWidth"));
    }

    @Test
    public void withoutAdapterToastsDisabled() {
        // With no adapter the activity toasts instead of setting up; the click afterwards has no
        // assertion and passes as long as it does not throw.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start();
        assertEquals("Bluetooth is disable! ", ShadowToast.getTextOfLatestToast());
        view(R.id.btn_discovery).performClick();
    }

    @Test
    public void adapterOffAsksToTurnItOnAndGoesOnWhenAnsweredOk() {
        // Off before start, so the activity asks to enable it with request code 110 and the search
        // button keeps its idle label; clicking it then must not throw.
        shadowOf(adapter).setEnabled(false);
        start();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(110, request.requestCode);
        assertEquals("开始搜索", text(activity.getWindow().getDecorView(), R.id.btn_discovery));
        view(R.id.btn_discovery).performClick();

        // Turned on before the OK result arrives, because receiving the result does not change the
        // shadow adapter's state by itself.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void adapterOnChecksLocationPermissionBeforeProfileAndSearch() {
        // With location denied the activity requests it and holds back both the profile and the
        // search.
        shadowOf(app).denyPermissions(LOCATION);
        start();
        assertEquals(Arrays.asList(LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertFalse(log().contains("Input Device Profile is enable : true"));
        assertFalse(adapter.isDiscovering());
        // An empty result array, as for a cancelled request, counts as not granted, so the profile
        // stays off; request code 0 is the one the activity's permission helper answers.
        activity.onRequestPermissionsResult(0, LOCATION, new int[0]);
        assertFalse(log().contains("Input Device Profile is enable : true"));

        // Only a granted result brings the profile up and starts discovery.
        activity.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(log().contains("Input Device Profile is enable : true"));
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void refusedPermissionDialogOpensAppSettingsOrCloses() {
        shadowOf(app).denyPermissions(LOCATION);
        start();
        // Drops the activities started during start, so the next one read is the settings intent
        // from the dialog.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_hint),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens this app's details page in system settings, built from the
        // package name as a package: URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalsavex.tester", settings.getDataString());

        // A second refusal shows a fresh dialog; its negative button dismisses it and starts
        // nothing.
        activity.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchButtonTogglesAndFinishedSearchRestartsUntilStopped() {
        start();
        TextView button = view(R.id.btn_discovery);
        SwipeRefreshLayout refresh = view(R.id.srl_device);
        // The refresh spinner runs while searching.
        assertTrue(refresh.isRefreshing());
        // Cancelled first so the assert after the broadcast proves the activity restarted
        // discovery rather than that it stayed on.
        adapter.cancelDiscovery();
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertTrue(adapter.isDiscovering());

        // A click while searching stops discovery and the spinner and switches to the idle label.
        button.performClick();
        assertEquals("开始搜索", button.getText().toString());
        assertFalse(refresh.isRefreshing());
        assertFalse(adapter.isDiscovering());
        // After a user stop, a finish broadcast does not restart discovery and turns the label
        // into a third text, distinct from the one the click set.
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("重新搜索", button.getText().toString());
        assertFalse(adapter.isDiscovering());

        // A click from that state restarts discovery and the spinner and brings back the searching
        // label.
        button.performClick();
        assertEquals("停止搜索", button.getText().toString());
        assertTrue(refresh.isRefreshing());
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void listShowsConnectedPadsOnTopUnderTheirHeaders() {
        // Connected before start, so this pad heads the list and the one found later follows it.
        connectedPad("00:00:00:00:00:01", "Pad One");
        start();
        found(device("00:00:00:00:00:02", "Pad Two", GAMEPAD));
        assertEquals(Arrays.asList("Mac:00:00:00:00:00:01", "Mac:00:00:00:00:00:02"), shownAddresses());
        assertEquals("Pad One", text(row(0), R.id.tv_name));
        // Connected rows carry the info icon and unconnected rows the arrow.
        assertEquals(R.drawable.icon_info, icon(row(0)));
        assertEquals(R.drawable.icon_arrow_right, icon(row(1)));
        // Drawing the list draws exactly two header texts, one per group, connected group first.
        assertEquals(Arrays.asList("已连接设备", "未连接设备"), drawnTexts(view(R.id.rv_device), 320, 1000));
    }

    @Test
    public void tappingAPadBondsItAndItsConnectionMovesItToTheTop() throws Exception {
        start();
        BluetoothDevice pad = device("00:00:00:00:00:02", "Pad", GAMEPAD);
        // createBond reports success for this pad, so the worker's bonding can complete.
        shadowOf(pad).setCreatedBond(true);
        found(device("00:00:00:00:00:01", "Other", GAMEPAD));
        found(pad);
        // Pressing and releasing A before the tap lets the later check show that bonding puts the
        // gamepad's A button back to its normal color.
        input(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        input(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));

        // The pad was found second, so it is row 1; the tap stops discovery at once, before the
        // worker thread bonds.
        row(1).performClick();
        assertFalse(adapter.isDiscovering());
        finishWorkers();
        assertEquals(BluetoothDevice.BOND_BONDED, pad.getBondState());
        assertEquals(color(R.color.colorBtnNormal), buttonColor("buttonA"));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("连接中...", text(popup.getContentView(), R.id.tv_msg));

        // The shadow's connected flag is set before the CONNECTED state, so the flag and the
        // profile agree when the app reacts; the popup then closes and the pad moves to the top.
        changeState(pad, BluetoothProfile.STATE_CONNECTING);
        shadowOf(pad).setConnected(true);
        changeState(pad, BluetoothProfile.STATE_CONNECTED);
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("Mac:00:00:00:00:00:02", "Mac:00:00:00:00:00:01"), shownAddresses());
    }

    @Test
    public void iconOfAConnectedPadRemovesItsBondAndItsDropRestartsTheSearch() throws Exception {
        BluetoothDevice pad = connectedPad("00:00:00:00:00:01", "Pad");
        start();
        BluetoothDevice other = device("00:00:00:00:00:02", "Other", GAMEPAD);
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        found(other);
        assertEquals(Arrays.asList("Mac:00:00:00:00:00:01", "Mac:00:00:00:00:00:02"), shownAddresses());
        changeState(other, BluetoothProfile.STATE_CONNECTING);
        shadowOf(other).setConnected(true);
        changeState(other, BluetoothProfile.STATE_CONNECTED);

        // Once the other pad connected it moved to the top, so row 1 is now the first pad; its
        // remove icon stops discovery and a worker removes that pad's bond only.
        row(1).findViewById(R.id.img_remove).performClick();
        assertFalse(adapter.isDiscovering());
        finishWorkers();
        assertEquals(BluetoothDevice.BOND_NONE, pad.getBondState());
        assertEquals(BluetoothDevice.BOND_BONDED, other.getBondState());
        // No toast means the bond removal reported success.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // When the removed pad drops it leaves the list, and because the user removed it discovery
        // starts again.
        shadowOf(pad).setConnected(false);
        changeState(pad, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(Arrays.asList("Mac:00:00:00:00:00:02"), shownAddresses());
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void gamepadShowsKeysTriggersSticksAndHat() {
        start();
        input(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        // A held key shows the press color; after release the button keeps the pass color, marking
        // that it was tested.
        assertEquals(color(R.color.colorBtnPress), buttonColor("buttonA"));
        input(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(color(R.color.colorBtnPass), buttonColor("buttonA"));

        // Traced from the asserts: a trigger scales by 128, so brake 0.5 reads 64 and gas 1 reads
        // 128; a stick maps -1..1 onto 0..256 with rest at 128, so X 1 with no Y gives 256,128 and
        // Z -1, RZ -1 gives 0,0, and each stick flags the direction it reached.
        input(joystick(MotionEvent.AXIS_BRAKE, 0.5f, MotionEvent.AXIS_GAS, 1f, MotionEvent.AXIS_X, 1f,
                MotionEvent.AXIS_Z, -1f, MotionEvent.AXIS_RZ, -1f));
        assertEquals("64", gamepadPart("leftTrigger", "valueText"));
        assertEquals("128", gamepadPart("rightTrigger", "valueText"));
        assertEquals("256,128", gamepadPart("stickLeft", "valueText"));
        assertEquals(true, gamepadPart("stickLeft", "passRight"));
        assertEquals("0,0", gamepadPart("stickRight", "valueText"));
        assertEquals(true, gamepadPart("stickRight", "passLeftTop"));

        // A hat Y of -1 presses the D-pad up button.
        input(joystick(MotionEvent.AXIS_HAT_Y, -1f));
        assertEquals(color(R.color.colorBtnPress), buttonColor("dpadUp"));

        View gamepad = ((ViewPager) view(R.id.vp_test)).getChildAt(0);
        // The stick rect is copied before two relayouts; shrinking to half width and back must
        // leave it where it was, so each part's placement depends only on the final size.
        Rect placed = new Rect((Rect) gamepadPart("stickRight", "rect"));
        int width = gamepad.getWidth();
        gamepad.layout(0, 0, width / 2, gamepad.getHeight());
        gamepad.layout(0, 0, width, gamepad.getHeight());
        assertEquals(placed, gamepadPart("stickRight", "rect"));
    }

    @Test
    public void logPageShowsAxesCountsKeysAndClears() {
        start();
        ((ViewPager) view(R.id.vp_test)).setCurrentItem(1);
        // The idle lets the page change settle so the log page holds focus before input arrives.
        idle();
        // Axis values appear with six decimals, so 0.5 shows as 0.500000.
        input(joystick(MotionEvent.AXIS_X, 0.5f));
        View window = activity.getWindow().getDecorView();
        assertTrue(text(window, R.id.tv_motions).contains("AXIS_X: 0.500000"));
        // Two B presses add 97 twice, each followed by two spaces, and the count at the end of the
        // motions text reaches 2.
        input(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        input(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertEquals("HID Code:97  97  ", text(window, R.id.tv_codes));
        assertTrue(text(window, R.id.tv_motions).endsWith("点击次数：2"));

        View clear = view(R.id.tv_motions);
        // A tap 10 pixels in from the right edge and 10 down from the top of the motions text
        // clears the codes back to their prefix and the count to 0.
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, clear.getWidth() - 10, 10, 0));
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, clear.getWidth() - 10, 10, 0));
        assertEquals("HID Code:", text(window, R.id.tv_codes));
        assertTrue(text(window, R.id.tv_motions).endsWith("点击次数：0"));
    }

    @Test
    public void swipingBetweenPagesMovesTheKeyFocus() {
        start();
        ViewPager pager = view(R.id.vp_test);
        pager.setCurrentItem(1);
        assertTrue(pager.getChildAt(1).isFocused());
        assertFalse(pager.getChildAt(0).isFocusable());
        pager.setCurrentItem(0);
        assertTrue(pager.getChildAt(0).isFocused());
        assertFalse(pager.getChildAt(1).isFocusable());
    }

    @Test
    public void systemBluetoothButtonOpensBluetoothSettings() {
        start();
        view(R.id.btn_system_bluetooth).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothBroadcastsAreLoggedWithTheirDetails() {
        start();
        BluetoothDevice pad = device("00:00:00:00:00:01", "Pad", GAMEPAD);
        // Extras are given as raw ints and must appear in the log unchanged, next to the action's
        // name.
        send(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 2));
        send(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, 3));
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, 11));
        found(pad);
        // A profile change logs the new state and the previous one, here 1 after 0.
        changeState(pad, BluetoothProfile.STATE_CONNECTING);
        assertTrue(log().containsAll(Arrays.asList(
                "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED --- state : 2",
                "BluetoothDevice.ACTION_PAIRING_REQUEST --- type : 3",
                "BluetoothDevice.ACTION_ACL_CONNECTED",
                "BluetoothDevice.ACTION_BOND_STATE_CHANGED --- state : 11",
                "BluetoothDevice.ACTION_FOUND --- Device { name : Pad, address : 00:00:00:00:00:01, peripheral: true}",
                "BluetoothInputDevice.ACTION_CONNECTION_STATE_CHANGED --- state : 1 --- prevState : 0")));
    }

    @Test
    public void closingUnregistersCancelsSearchAndClosesProfile() {
        start();
        controller.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
        assertFalse(adapter.isDiscovering());
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothUtils.INPUT_DEVICE));
    }

    /**
     * Reads the resource id the remove icon's drawable was created from, which tells the info icon
     * from the arrow.
     */
    private int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_remove)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Two reflection steps: the named part field of the gamepad view, then the named field of that
     * part.
     */
    private Object gamepadPart(String part, String field) {
        View gamepad = ((ViewPager) view(R.id.vp_test)).getChildAt(0);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(gamepad, part), field);
    }

    private int buttonColor(String button) {
        return (int) gamepadPart(button, "backgroundColor");
    }
}
