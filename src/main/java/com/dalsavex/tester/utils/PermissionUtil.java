/*
 * Wraps Android's runtime permission flow for one activity and reports the outcome through a
 * two-method callback. checkPermissions either reports havePermission at once, when every
 * permission is already granted, or asks the system for them. The activity must then forward its
 * onRequestPermissionsResult here. A full grant calls onGranted, and anything else opens a dialog
 * that can send the user to the app's settings page.
 */
package com.dalsavex.tester.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.dalsavex.tester.R;

public class PermissionUtil {

    private static final String PACKAGE_URL_SCHEME = "package";

    /**
     * Request code sent with every request and matched when results return; results carrying any
     * other code are ignored.
     */
    private int PERMISSION_REQUEST_CODE = 0;

    private Activity mActivity;

    private PermissionCallback mCallback;

    public PermissionUtil(@NonNull Activity activity, @NonNull PermissionCallback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    public void checkPermissions(String... permissions) {
        // A null or empty list triggers neither a callback nor a request.
        if (permissions == null || permissions.length <= 0) {
            return;
        }

        if (hasPermissions(permissions)) {
            mCallback.havePermission();
        } else {
            ActivityCompat.requestPermissions(mActivity, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission that is not granted; an empty array counts as all granted.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must be called from the activity's own result callback, because only that callback delivers
     * the grant results.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {

            // If the request is cancelled, grantResults is empty and nothing counts as granted.
            boolean allGrant = grantResults.length > 0;

            // A single denial anywhere marks the whole request as not granted; e.g. results
            // GRANTED, DENIED lead to the dialog.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    allGrant = false;
                }
            }

            if (allGrant) {
                mCallback.onGranted();
            } else {
                showMissingPermissionDialog();
            }

        }

    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The dialog is not cancelable, so the user has to choose one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.hint_title);
        builder.setMessage(R.string.permission_hint);
        builder.setPositiveButton(R.string.permission_setting, (dialog, which) -> startAppSettings());
        builder.setNegativeButton(R.string.exit, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void startAppSettings() {

        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Targets this app's own details screen through a package URI built from the package
            // name.
            intent.setData(Uri.fromParts(PACKAGE_URL_SCHEME, mActivity.getPackageName(), null));
            ActivityCompat.startActivity(mActivity, intent, null);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // If no activity handles the details screen, the general application list is opened
            // instead.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            ActivityCompat.startActivity(mActivity, intent, null);
        }

    }

    public interface PermissionCallback {
        void havePermission();
        void onGranted();
    }
}
