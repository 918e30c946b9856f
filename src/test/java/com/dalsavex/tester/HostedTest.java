/*
 * Base for Robolectric tests of MainActivity. Before each test it turns the shadow adapter on,
 * grants coarse location and registers an InputDeviceProfile as the adapter's proxy under the
 * input-device profile id; subclasses then adjust this host and call start. Helpers make shadow
 * devices, deliver broadcasts and profile state changes, and feed key and joystick events through
 * the window's view root, and the delivering helpers idle the main looper so posted work has run
 * before a test checks. Other helpers lay out the device list to read its rows, gather the app's
 * log lines and record the texts a view draws.
 */
package com.dalsavex.tester;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsavex.tester.host.InputDeviceProfile;
import com.dalsavex.tester.utils.BluetoothUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host as the app meets it: adapter on, location permission granted, the input-device profile
 * stand-in registered. Devices and their state changes arrive as the system's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    /**
     * Peripheral major class with extra low bits set; ReceiverTest shows such devices are listed
     * while PHONE devices are left out.
     */
    static final int GAMEPAD = BluetoothClass.Device.Major.PERIPHERAL | 0x08;
    static final int PHONE = BluetoothClass.Device.Major.PHONE;

    protected Application app;
    protected BluetoothAdapter adapter;
    /**
     * The object the activity gets back through the adapter's proxy; tests change device
     * connection states through it.
     */
    protected InputDeviceProfile profile;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Runs before each test, so a test that needs a different host (adapter off, permission
     * denied, no adapter) changes it after this and before start.
     */
    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        profile = new InputDeviceProfile(app);
        // Registered under the id from BluetoothUtils so the activity's proxy request for that id
        // receives this profile.
        shadowOf(adapter).setProfileProxy(BluetoothUtils.INPUT_DEVICE, profile);
    }

    @After
    public void uprootLog() {
        // Clears planted Timber trees after each test, so the tree count MainActivityTest checks
        // after start begins from zero.
        Timber.uprootAll();
    }

    protected void start() {
        // setup takes the activity through create, start and resume, so receivers, the list and
        // the pager exist when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A resumed activity's window has the input focus on a device.
        controller.windowFocusChanged(true);
    }

    /**
     * Only shapes the shadow device; nothing is broadcast, so the app learns of it through found
     * or changeState.
     */
    protected BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBluetoothClass(new BluetoothClass(deviceClass));
        return device;
    }

    /** A device the profile already has connected and bonded, as at the app's start. */
    protected BluetoothDevice connectedPad(String address, String name) {
        BluetoothDevice device = device(address, name, GAMEPAD);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // createBond reports success for this device if the app bonds it again.
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setConnected(true);
        // Set before start so the activity finds the pad among the profile's connected devices
        // when it fills the list.
        profile.setConnectionState(device, InputDeviceProfile.STATE_CONNECTED);
        return device;
    }

    protected void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling lets the registered receivers run before the caller asserts.
        idle();
    }

    protected void found(BluetoothDevice device) {
        send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    protected void changeState(BluetoothDevice device, int state) {
        // The idle runs whatever the state change posts to the main looper before the caller
        // asserts.
        profile.setConnectionState(device, state);
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Worker threads report through the main looper: idles it after they end. */
    protected void finishWorkers() throws InterruptedException {
        // Joins each live thread whose class is nested in MainActivity, so a worker started by a
        // tap has ended before the looper runs its report; unrelated threads are left alone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                thread.join();
            }
        }
        idle();
    }

    /** Hands an input event to the window as the system does. */
    protected void input(InputEvent event) {
        // Goes through the view root, not a single view, so key and motion events take the
        // window's own dispatch path to the focused view.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(event);
        idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected View row(int position) {
        RecyclerView list = view(R.id.rv_device);
        // Measures and lays out the list at 320 by 1000 pixels so holders exist; a position
        // outside the laid-out rows has no holder and the itemView access then throws a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected List<String> shownAddresses() {
        RecyclerView list = view(R.id.rv_device);
        List<String> shown = new ArrayList<>();
        // Lays the list out again for each position and collects the tv_address texts in adapter
        // order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(text(row(i), R.id.tv_address));
        }
        return shown;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    protected static List<String> log() {
        List<String> lines = new ArrayList<>();
        // Only messages under the app's own log tag are kept, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("王五-LOG")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Draws the view and returns the texts that it draws, in order. */
    public static List<String> drawnTexts(View view, int width, int height) {
        List<String> drawn = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is overridden, so texts drawn
        // through other overloads are not recorded; the bitmap only gives the canvas its size.
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    public static KeyEvent key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        // Repeat count 0, meta state 0, device id 1, scan code 0, flags 0, with the gamepad
        // source.
        return new KeyEvent(now, now, action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    /** A joystick event; the arguments are pairs of axis and value. */
    public static MotionEvent joystick(float... axisValues) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // Steps through pairs: joystick(AXIS_X, 1f, AXIS_Z, -1f) sets X to 1 and Z to -1 on the
        // single pointer; an odd argument count throws on the missing value.
        for (int i = 0; i < axisValues.length; i += 2) {
            coords[0].setAxisValue((int) axisValues[i], axisValues[i + 1]);
        }
        long now = SystemClock.uptimeMillis();
        // A one-pointer move with device id 1 and the joystick source, so it is dispatched as
        // generic motion rather than as a touch.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, 1, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
    }
}
