package com.braribex.mytot.custom_view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.settings.SettingsActivity;
import com.braribex.mytot.model.UserModel;

/**
 * Ready-made alert dialogs shared by several screens.
 */
public class AppDialog {

    /**
     * Shows an information dialog with an icon and an OK button that only closes it.
     */
    public static void showNotificationDialog(Context context, int iconResId, int titleResId,
                                              int messageResId) {
        new MaterialAlertDialogBuilder(context)
                .setIcon(iconResId)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.dialog_ok_btn, null)
                .show();
    }

    /**
     * When the user has no name yet, asks them to fill out the profile and offers to open the
     * profile settings.
     *
     * @return true when the dialog is shown, and the caller must not go on with its action
     */
    public static boolean showFillOutProfileDialog(final Activity activity, UserModel user) {
        if (!TextUtils.isEmpty(user.getFullName())) {
            return false;
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.fill_out_profile_dialog_title)
                .setMessage(R.string.fill_out_profile_dialog_message)
                .setNegativeButton(R.string.cancel_btn_text, null)
                .setPositiveButton(R.string.fill_out_profile_dialog_btn,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        intent.putExtra("settings_fragment_key",
                                SettingsActivity.SettingsFragment.USER_PROFILE);
                        activity.startActivity(intent);
                    }
                })
                .show();
        return true;
    }
}
