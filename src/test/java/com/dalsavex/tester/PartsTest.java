/*
 * Tests three pieces apart from the activity flow: the permission helper's handling of an empty
 * request and of foreign request codes, the device adapter's change notifications, and the sticky
 * header decoration's choice of rows. Each test builds the piece by itself on Robolectric's
 * application and checks callbacks, notifications or decoration sizes directly.
 */
package com.dalsavex.tester;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalsavex.tester.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the jobs: PermissionUtil, DeviceAdapter and StickyDecoration.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void permissionUtilIgnoresAnEmptyListAndOtherRequestCodes() {
        // A plain Activity, so no request comes from anything but the helper under test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        PermissionUtil util = new PermissionUtil(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void havePermission() {
                calls.add("have");
            }

            @Override
            public void onGranted() {
                calls.add("granted");
            }
        });
        // The helper was given no permissions, so checking requests nothing and, as the empty
        // calls list at the end shows, fires neither callback.
        util.checkPermissions();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // A grant under request code 1 is ignored, so onGranted is not called.
        util.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(calls.isEmpty());
    }

    @Test
    public void deviceAdapterAddsRemovesAndClearsAndSkipsRemovalFromAnEmptyList() {
        List<String> events = new ArrayList<>();
        List<BluetoothDevice> devices = new ArrayList<>();
        DeviceAdapter adapter = new DeviceAdapter(RuntimeEnvironment.getApplication(), devices);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("changed");
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("removed " + start);
            }
        });
        // Removing from an empty list is skipped without any notification.
        adapter.removeDevice(0);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Traced: adding 01 at 0 gives [01], adding 02 at 0 gives [02, 01], removing index 1 drops
        // 01 and leaves [02]; the adapter edits the list it was given, which is why devices shows
        // the result.
        adapter.addDevice(0, bluetooth.getRemoteDevice("00:00:00:00:00:01"));
        adapter.addDevice(0, bluetooth.getRemoteDevice("00:00:00:00:00:02"));
        adapter.removeDevice(1);
        assertEquals(Arrays.asList(bluetooth.getRemoteDevice("00:00:00:00:00:02")), devices);
        // Clearing empties the list and sends a single full-change notification rather than range
        // removals.
        adapter.clearDevice();
        assertTrue(devices.isEmpty());
        assertEquals(Arrays.asList("inserted 0", "inserted 0", "removed 1", "changed"), events);
    }

    @Test
    public void stickyDecorationGivesHeadersToTheFirstRowOfEachNamedGroup() {
        // Rows 0 and 2 open a named group and get a header; row 1 continues group A and row 3 has
        // no group name.
        String[] groups = {"A", "A", "B", null};
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // Answers null for a negative position, so a lookup before the first row gives no group
        // instead of throwing.
        list.addItemDecoration(new StickyDecoration(list.getContext(), pos -> pos >= 0 ? groups[pos] : null));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return groups.length;
            }
        });
        // 100 by 500 pixels fits all four 20-pixel rows and their headers, so every row is laid
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 500);
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        int header = layout.getTopDecorationHeight(list.getChildAt(0));
        assertTrue(header > 0);
        assertEquals(0, layout.getTopDecorationHeight(list.getChildAt(1)));
        assertEquals(header, layout.getTopDecorationHeight(list.getChildAt(2)));
        assertEquals(0, layout.getTopDecorationHeight(list.getChildAt(3)));
        // Each group's name is drawn once, in list order.
        assertEquals(Arrays.asList("A", "B"), HostedTest.drawnTexts(list, 100, 500));
    }
}
