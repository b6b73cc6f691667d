/*
 * Checks and requests runtime permissions for one activity. For write access to external storage,
 * it chooses between showing the system dialog and sending the user to the app's settings page. A
 * flag in the app's private shared preferences records that the dialog has been requested once.
 * This is needed because shouldShowRequestPermissionRationale returns false both before the first
 * request and after the user has blocked further requests. With the flag set, a false rationale is
 * read as the second case.
 */
package com.braribex.mytot.helper.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.braribex.mytot.R;

public class PermissionManagement {
    private Activity activity;
    private SharedPreferences mPreferences;

    public PermissionManagement(Activity activity) {
        this.activity = activity;
        // The preferences come from the application context and a resource file key, so the
        // requested flag is shared with every other user of that file.
        mPreferences = activity.getApplicationContext().getSharedPreferences(activity.getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);
    }

    public boolean checkSelfPermission(String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestWriteExternalPermission(View rootLayout) {
        final String[] permissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A true rationale means the user denied the permission before but can still be asked, so
        // the dialog is requested again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, permissionList, PermissionCodes.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else if (!mPreferences.getBoolean(activity.getString(R.string.preferences_write_external_storage_requested), false)) {
            ActivityCompat.requestPermissions(activity, permissionList, PermissionCodes.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(activity.getString(R.string.preferences_write_external_storage_requested), true);
            // commit writes synchronously, so the flag is stored before this method returns.
            editor.commit();
        } else {
            // When the system will no longer show the dialog, an indefinite snackbar stays up
            // until the user dismisses it or presses its action, which opens the app's settings
            // page.
            Snackbar snackbarWriteExternal = Snackbar.make(rootLayout, R.string.message_no_write_external_permission, Snackbar.LENGTH_INDEFINITE);
            snackbarWriteExternal.setAction(R.string.permission_ok_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppSettings();
                }
            });

            snackbarWriteExternal.show();
        }
    }

    private void openAppSettings() {
        // The package URI points the settings screen at this app's own details page.
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        // NEW_TASK launches the settings screen in its own task rather than stacking it on this
        // activity.
        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(appSettingsIntent);
    }
}
