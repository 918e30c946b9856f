/*
 * A gamepad tester screen with two swipeable pages, a gamepad view and an event log, above a list
 * of Bluetooth peripherals that can be tapped to connect or disconnect. Startup runs in order:
 * enable Bluetooth if it is off, then check location permission, then bind the input-device
 * profile proxy; once the proxy is bound, discovery starts. One broadcast receiver fills the list
 * from discovery results and reacts to input-profile state changes. Connect, disconnect and unbond
 * work runs on short worker threads that post their boolean results to a main-looper Handler. The
 * flags keepDiscovery, fromUser and connecting carry state between the click handlers, the Handler
 * and the receiver.
 */
package com.dalsavex.tester;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavex.tester.utils.BluetoothUtils;
import com.dalsavex.tester.utils.PermissionUtil;
import com.dalsavex.tester.utils.StrUtil;
import com.dalsavex.tester.view.EventLogView;
import com.dalsavex.tester.view.GamepadView;
import com.dalsavex.tester.view.MotionTextView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {
    /**
     * Worker threads put one of these into Message.arg1, and the Handler compares arg1 against
     * them to decide whether to show an error toast.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;

    /**
     * 主线程Handler的 Msg.what 和线程要执行的操作匹配
     */
    public static final int MSG_REMOVE_BOND = 0;
    public static final int MSG_CONNECT = 1;
    public static final int MSG_DISCONNECT = 2;

    /**
     * Bound to the main looper, so worker-thread results are handled on the UI thread, where views
     * and toasts can be touched.
     */
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until the input-device proxy connects and again after it disconnects. Every use in the
     * click handlers, the sticky header and getConnectedDevice checks for null first.
     */
    private BluetoothProfile mBluetoothHidProfile;
    /**
     * Passed to DeviceAdapter at construction. The activity also reads it by position and writes
     * into it directly in the ACTION_FOUND branch, then notifies the adapter.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<>();
    private DeviceAdapter mDeviceAdapter;
    private PermissionUtil mPermissionUtil;
    private LoadingPopupWindow mLoading;

    private ViewPager vp_test;
    private SwipeRefreshLayout srl_device;
    private RecyclerView rv_device;
    private TextView btn_discovery;
    private GamepadView gamepad;
    private EventLogView logs;
    private LinearLayout ll_bottom;
    /**
     * Order matters: index 0 is the gamepad and index 1 is the log, which is what onPageSelected
     * assumes.
     */
    private List<View> pageList = new ArrayList<>();

    /**
     * 切换设备标记
     */
    private boolean fromUser = false;
    /**
     * 是否保持搜索，点击【停止搜索】后，这个值为false，再点击【重新搜索】这个值变为true，这个值会影响回调中是否重新启动搜索
     */
    private boolean keepDiscovery = true;
    /**
     * 是否在连接状态
     */
    private boolean connecting = false;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every message first closes the popup, then acts on msg.what. A successful MSG_CONNECT
        // reopens the popup at once as "连接中...", and the receiver closes it when the input profile
        // leaves STATE_CONNECTING.
        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dismissPopup();
                switch (msg.what) {
                    case MSG_DISCONNECT:
                        if (msg.arg1 == FAILURE) {
                            showToast("断开连接异常！");
                        }
                        break;
                    case MSG_CONNECT:
                        if (msg.arg1 == SUCCESS) {
                            gamepad.reset();
                            showPopupWindow("连接中...");
                            connecting = true;
                        } else {
                            showToast("设备连接异常！");
                        }
                        break;
                    case MSG_REMOVE_BOND:
                        if (msg.arg1 == FAILURE) showToast("设备解绑异常！");
                        break;
                }
            }
        };
        // initView must run first, because the discovery path uses srl_device, btn_discovery and
        // mDeviceAdapter, which it creates. The receiver is registered last.
        initView();
        prepareBluetooth();
        registerReceiver();
    }

    private void initView() {
        vp_test = findViewById(R.id.vp_test);
        ll_bottom = findViewById(R.id.ll_bottom);
        srl_device = findViewById(R.id.srl_device);
        btn_discovery = findViewById(R.id.btn_discovery);
        rv_device = findViewById(R.id.rv_device);
        TextView btn_sys_bluetooth = findViewById(R.id.btn_system_bluetooth);

        LayoutInflater inflater = getLayoutInflater();

        // Both pages are inflated without a parent. They enter the pager only through pageList.
        gamepad = (GamepadView) inflater.inflate(R.layout.layout_gamepad, null);
        logs = (EventLogView) inflater.inflate(R.layout.layout_eventinfo, null);
        MotionTextView logView = logs.findViewById(R.id.tv_motions);
        TextView codeText = logs.findViewById(R.id.tv_codes);
        logs.init(logView, codeText);
        // Page 0 is shown first, so the gamepad takes focus and receives key events from the
        // start. onPageSelected later moves focus to whichever page is visible.
        gamepad.requestFocus();
        pageList.add(gamepad);
        pageList.add(logs);
        vp_test.setAdapter(new PageAdapter(pageList));
        vp_test.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Timber.d("position : %s", position);
                // With two pages, position 1 means the log page. Focus is taken from one view and
                // given to the other, so only the visible page gets key input.
                if (position == 1) {
                    gamepad.setFocusable(false);
                    gamepad.setFocusableInTouchMode(false);
                    logs.setFocusable(true);
                    logs.setFocusableInTouchMode(true);
                    logs.requestFocus();
                } else {
                    logs.setFocusable(false);
                    logs.setFocusableInTouchMode(false);
                    gamepad.setFocusable(true);
                    gamepad.setFocusableInTouchMode(true);
                    gamepad.requestFocus();
                }
            }
        });

        // The refresh layout is used only as a spinner through setRefreshing. With the swipe
        // gesture disabled, the user cannot start a refresh by pulling.
        srl_device.setEnabled(false);
        // The button toggles on the adapter's live discovery state, not on keepDiscovery.
        btn_discovery.setOnClickListener(v -> {
            // A device without Bluetooth has nothing to search with.
            if (mBluetoothAdapter == null) {
                return;
            }
            if (mBluetoothAdapter.isDiscovering()) {
                stopDiscovery();
            } else {
                startDiscovery();
            }
        });
        btn_sys_bluetooth.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));

        mDeviceAdapter = new DeviceAdapter(this, mDevices);
        // fromUser is set even when the device is not connected. The flag then stays true until
        // the next input-profile DISCONNECTED broadcast, which uses it to restart discovery.
        mDeviceAdapter.setItemCallback(pos -> {
            if (mBluetoothAdapter.isDiscovering()) {
                stopDiscovery();
            }
            fromUser = true;
            BluetoothDevice item = mDevices.get(pos);
            if (mBluetoothHidProfile != null && mBluetoothHidProfile.getConnectionState(item) == BluetoothProfile.STATE_CONNECTED) {
                new DisconnectThread(item, mBluetoothHidProfile).start();
            }
        });
        mDeviceAdapter.setOnItemClickListener((itemView, pos) -> {
            BluetoothDevice item = mDevices.get(pos);
            // Tapping connects only a fully disconnected device, and only while the profile proxy is
            // bound. The new connection starts before the disconnect threads for devices that are
            // already connected.
            if (mBluetoothHidProfile != null && mBluetoothHidProfile.getConnectionState(item) == BluetoothProfile.STATE_DISCONNECTED) {
                if (mBluetoothAdapter.isDiscovering()) {
                    stopDiscovery();
                }
                // 连接选中的设备，同时断开已经连接的设备
                new ConnectThread(item, mBluetoothHidProfile).start();
                // Each device the proxy reports as connected at tap time gets its own
                // DisconnectThread.
                for (BluetoothDevice device : mBluetoothHidProfile.getConnectedDevices()) {
                    new DisconnectThread(device, mBluetoothHidProfile).start();
                }
            }
        });
        rv_device.setLayoutManager(new LinearLayoutManager(this));
        // Header text per row: "已连接设备" only when the proxy reports STATE_CONNECTED, otherwise
        // "未连接设备", including when the proxy is null. Because connected devices are inserted at
        // index 0, they sit above the discovered ones. A negative position yields null.
        rv_device.addItemDecoration(new StickyDecoration(this, pos -> {
            if (pos >= 0) {
                int connectionState = BluetoothProfile.STATE_DISCONNECTED;
                String state = "未连接设备";
                if (mBluetoothHidProfile != null) {
                    connectionState = mBluetoothHidProfile.getConnectionState(mDevices.get(pos));
                }
                if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                    state = "已连接设备";
                }
                return state;
            }
            return null;
        }));
        rv_device.setAdapter(mDeviceAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d("Lifecycle -- onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("Lifecycle -- onStop");
    }

    /**
     * Three outcomes: no adapter stops here; an enabled adapter goes straight to the permission
     * check; a disabled one asks the user to enable it first.
     */
    private void prepareBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // With no adapter, mBluetoothAdapter stays null and initBluetooth never runs. The
            // discovery button handler returns early in this case.
            showToast("Bluetooth is disable! ");   //设备不支持蓝牙
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                checkPermission();
            } else {
                requestEnable();
            }
        }
    }

    /**
     * Binding is asynchronous. The returned boolean only says whether the request was accepted,
     * and it is only logged. Real work waits for onServiceConnected.
     */
    private void initBluetooth() {
        boolean profileEnable = mBluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Timber.d("onServiceConnected(profile : %d, proxy : %s)", profile, proxy.getClass().getSimpleName());
                if (BluetoothUtils.INPUT_DEVICE == profile) {
                    mBluetoothHidProfile = proxy;
                    // Discovery starts only after the proxy is bound, so the first scan can place
                    // already-connected devices at the top of the list.
                    startDiscovery();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (BluetoothUtils.INPUT_DEVICE == profile) {
                    // Until the service connects again, the list's taps do nothing and no device
                    // counts as connected.
                    mBluetoothHidProfile = null;
                }
            }
        }, BluetoothUtils.INPUT_DEVICE);
        Timber.d("Input Device Profile is enable : %s", profileEnable);
    }

    @SuppressLint("MissingPermission")
    private void startDiscovery() {
        keepDiscovery = true;
        srl_device.setRefreshing(true);
        mDeviceAdapter.clearDevice();
        getConnectedDevice();
        mBluetoothAdapter.startDiscovery();
        btn_discovery.setText("停止搜索");
    }

    @SuppressLint("MissingPermission")
    private void stopDiscovery() {
        keepDiscovery = false;
        srl_device.setRefreshing(false);
        mBluetoothAdapter.cancelDiscovery();
        btn_discovery.setText("开始搜索");
    }

    @SuppressLint("MissingPermission")
    private void getConnectedDevice() {
        // Without the profile proxy (Bluetooth declined, or the proxy not bound yet) no device is
        // known to be connected.
        if (mBluetoothHidProfile == null) {
            return;
        }
        for (BluetoothDevice device : mBluetoothHidProfile.getConnectedDevices()) {
            // Each device is inserted at index 0, so the connected block ends up in reverse order.
            // For example, a proxy list [A, B] gives list rows B, A.
            mDeviceAdapter.addDevice(0, device);
        }
    }

    /**
     * The receiver is unregistered in onDestroy. The literal action is matched again by the same
     * string in onReceive.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // BluetoothInputDevice 的连接状态广播（隐藏 API）
        intentFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(mBluetoothReceiver, intentFilter);
    }

    /**
     * Each broadcast builds one log line in a StringBuilder, and the line is written once after
     * the switch.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read for every action, but only the device-level branches use it.
            BluetoothDevice extraDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            StringBuilder log = new StringBuilder();
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    log.append("BluetoothAdapter.ACTION_DISCOVERY_STARTED");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    log.append("BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
                    // With keepDiscovery true, the scan restarts as soon as it finishes, so
                    // discovery runs continuously until stopDiscovery.
                    if (keepDiscovery) {  // 继续搜索
                        mBluetoothAdapter.startDiscovery();
                    } else {
                        srl_device.setRefreshing(false);
                        btn_discovery.setText("重新搜索");
                    }
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    onConnectChange(log, intent);
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    boolean isPeripheral = false;  // 是否是外设
                    // Only devices whose major class is PERIPHERAL are listed. All others are
                    // logged and dropped.
                    if (extraDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) {
                        isPeripheral = true;
                    }
                    log.append("BluetoothDevice.ACTION_FOUND");
                    log.append(" --- ");
                    log.append(StrUtil.format("Device { name : %s, address : %s, peripheral: %s}", extraDevice.getName(), extraDevice.getAddress(), isPeripheral));
                    if (isPeripheral) {
                        // BluetoothDevice equality compares addresses. A device found again
                        // replaces its row in place instead of being appended twice.
                        int index = mDevices.indexOf(extraDevice);
                        if (index == -1) {  // 新设备
                            // New devices are appended after any connected devices placed at the
                            // top.
                            mDeviceAdapter.addDevice(mDevices.size(), extraDevice);
                        } else { // 已经存在的设备（已配对设备）
                            mDevices.set(index, extraDevice);
                            mDeviceAdapter.notifyItemChanged(index);
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    // Integer.MIN_VALUE marks a missing extra in the log line.
                    int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
                    log.append("BluetoothDevice.ACTION_PAIRING_REQUEST");
                    log.append(" --- ");
                    log.append(StrUtil.format("type : %d", type));
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    log.append("BluetoothDevice.ACTION_ACL_CONNECTED");
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    log.append("BluetoothDevice.ACTION_ACL_DISCONNECTED");
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    log.append("BluetoothDevice.ACTION_BOND_STATE_CHANGED");
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    log.append(" --- ");
                    log.append(StrUtil.format("state : %d", state));
                    break;
                // Two checks that are independent of each other: a transition out of
                // STATE_CONNECTING ends the pending connect, and any transition to
                // STATE_DISCONNECTED drops the row.
                case "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED":
                    int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                    log.append("BluetoothInputDevice.ACTION_CONNECTION_STATE_CHANGED");
                    // Only a transition that leaves STATE_CONNECTING closes the popup and clears
                    // connecting. Reaching CONNECTED moves the device to the top; any other new
                    // state shows the failure toast.
                    if(prevState == BluetoothProfile.STATE_CONNECTING){
                        if(newState == BluetoothProfile.STATE_CONNECTED){
                            dismissPopup();
                            connecting = false;
                            // The row is removed before being reinserted at 0, so the device
                            // appears exactly once, under the connected header.
                            int index = mDevices.indexOf(extraDevice);
                            if(index != -1) {
                                mDeviceAdapter.removeDevice(index);
                            }
                            mDeviceAdapter.addDevice(0, extraDevice);
                            rv_device.scrollToPosition(0);
                        }else{
                            dismissPopup();
                            connecting = false;
                            showToast("连接设备失败！");
                        }
                    }
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        int index = mDevices.indexOf(extraDevice);
                        if(index != -1) {
                            Timber.d("remove %d", index);
                            mDeviceAdapter.removeDevice(index);
                        }
                        // 设备仍处于配对状态时解除配对
                        if (extraDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            new RemoveBondThread(extraDevice).start();
                        }
                        // Discovery restarts after a disconnect the user requested from the list,
                        // or when no connect is pending and no scan is running. While connecting
                        // is true and the scan is stopped, a disconnect leaves the list alone,
                        // since startDiscovery would clear it.
                        if (fromUser //手动断开
                            || (!connecting && !mBluetoothAdapter.isDiscovering()) //未在连接且未在搜索
                            ) {
                             // 断开之后继续搜索，刷新内容
                            fromUser = false;
                            startDiscovery();
                        }
                    }
                    log.append(" --- ");
                    log.append(StrUtil.format("state : %d", newState));
                    log.append(" --- ");
                    log.append(StrUtil.format("prevState : %d", prevState));
                    break;
            }
            Timber.d(log.toString());
        }
    };

    /**
     * Only logs the adapter-level connection state, with -1 when the extra is missing. The list
     * and flags are not touched.
     */
    private void onConnectChange(StringBuilder msg, Intent intent) {
        msg.append("BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");
        msg.append(" --- ");
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
        msg.append(StrUtil.format("state : %d", state));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("Lifecycle -- onDestroy");
        // If the device has no Bluetooth, mBluetoothAdapter is null and the calls below throw; the
        // catch prints the exception and teardown ends there.
        try {
            // Unregistering first means the DISCOVERY_FINISHED broadcast caused by cancelDiscovery
            // is not handled, so it cannot restart a scan while keepDiscovery is true.
            unregisterReceiver(mBluetoothReceiver);
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.closeProfileProxy(BluetoothUtils.INPUT_DEVICE, mBluetoothHidProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupWindow(String msg) {
        // The popup is created once, sized to srl_device's dimensions at that moment. Later calls
        // reuse it and only change the text.
        if (mLoading == null) {
            mLoading = new LoadingPopupWindow(MainActivity.this, srl_device.getWidth(), srl_device.getHeight());
        }
        mLoading.setMsg(msg);
        // Anchored directly under ll_bottom with no offset.
        mLoading.showAsDropDown(ll_bottom, 0, 0);
    }

    private void dismissPopup() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * 断开设备连接线程
     */
    private class DisconnectThread extends Thread {
        private BluetoothDevice device;
        private BluetoothProfile profile;

        public DisconnectThread(BluetoothDevice device, BluetoothProfile profile) {
            this.device = device;
            this.profile = profile;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            // The result is whatever BluetoothUtils.removeBond returns for this device. It reaches
            // the main thread as arg1 of MSG_DISCONNECT, where FAILURE shows a toast.
            boolean success = BluetoothUtils.removeBond(device);
            Timber.d("device(%s) disconnect profile %s", device.getAddress(), success ? "success" : "fail");
            // obtainMessage ties the message to mHandler, so sendToTarget queues it on the main
            // looper.
            Message msg = mHandler.obtainMessage(MSG_DISCONNECT);
            msg.arg1 = success ? SUCCESS : FAILURE;
            msg.sendToTarget();
        }
    }

    /**
     * 连接设备线程
     */
    private class ConnectThread extends Thread {
        private BluetoothDevice device;
        private BluetoothProfile profile;

        public ConnectThread(BluetoothDevice device, BluetoothProfile profile) {
            this.device = device;
            this.profile = profile;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            // createBond returns true when bonding has started, not when it has finished.
            // MSG_CONNECT with SUCCESS therefore only opens the "connecting" popup; the outcome
            // arrives later through the input-profile state broadcast.
            boolean success = device.createBond();
            Timber.d("device(%s) connect profile %s", device.getAddress(), success ? "success" : "fail");
            Message msg = mHandler.obtainMessage(MSG_CONNECT);
            msg.arg1 = success ? SUCCESS : FAILURE;
            msg.sendToTarget();
        }
    }

    /**
     * 删除已经绑定的设备线程
     */
    private class RemoveBondThread extends Thread {
        private BluetoothDevice device;

        public RemoveBondThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Same result path as DisconnectThread, but reported under MSG_REMOVE_BOND, whose
            // failure toast mentions unbinding.
            boolean success = BluetoothUtils.removeBond(device);
            Timber.d("device(%s) remove bond %s", device.getAddress(), success ? "success" : "fail");
            Message msg = mHandler.obtainMessage(MSG_REMOVE_BOND);
            msg.arg1 = success ? SUCCESS : FAILURE;
            msg.sendToTarget();
        }
    }

    /*请求打开蓝牙功能*/

    private void requestEnable() {
        // Request code 110 is matched in onActivityResult.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, 110);
    }

    /**
     * 请求打开蓝牙功能后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 110 continues startup. If the user declines, the proxy is
        // never bound and the list stays empty.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    checkPermission();
                    break;
            }
        }
    }

    private void checkPermission() {
        // Created once and reused. Whether permission was already held or has just been granted,
        // both callbacks lead to initBluetooth.
        if (mPermissionUtil == null) {
            mPermissionUtil = new PermissionUtil(this, new PermissionUtil.PermissionCallback() {
                @Override
                public void havePermission() {
                    initBluetooth();
                }

                @Override
                public void onGranted() {
                    initBluetooth();
                }
            });
        }
        // Coarse location is the permission Android requires before Bluetooth discovery returns
        // results.
        mPermissionUtil.checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that PermissionUtil can call onGranted after the user accepts.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showToast(String msg) {
        // Shown with the activity as context, for a short duration.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
