/*
 * Shows a single-choice list of four relationship labels. On confirmation it turns the chosen
 * label into a matching FamilyRelationType and UserRelationType pair for
 * RelationshipDialogListener. The confirm button starts disabled and is enabled by the first tap
 * on an item, so a selection exists whenever the result is read.
 */
package com.braribex.mytot.custom_view.dialog.relationship_chooser_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;

public class RelationshipChooserDialog {
    public static void show(final Context context, int titleResID,
                            final RelationshipDialogListener listener) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
        alert.setTitle(context.getString(titleResID)
        );

        // The result is found by comparing label text, not position, so reordering here changes
        // only the display.
        final CharSequence[] items = new CharSequence[]{context.getString(R.string.husband_text),
                context.getString(R.string.wife_text),
                context.getString(R.string.family_member_text),
                context.getString(R.string.friend_text)};

        // Passing -1 means no item starts checked.
        alert.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });

        // Empty handler: the dialog closes and the listener is never called.
        alert.setNegativeButton(context.getString(R.string.cancel_btn_text),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert.setPositiveButton(context.getString(R.string.select_btn_text),
                new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                ListView listView = alertDialog.getListView();
                // The checked position is valid here because the positive button can only be
                // pressed after an item click enabled it.
                String checkedLabel = (String) listView.getAdapter().getItem(
                        listView.getCheckedItemPosition());
                FamilyRelationType familyRelationType;
                UserRelationType userRelationType;
                // Each label is compared with a freshly loaded string. A label matching none of
                // the first three maps to FRIEND on both sides. For example, picking the wife
                // label yields MOM and WIFE.
                if (checkedLabel.equals(context.getString(R.string.husband_text))) {
                    familyRelationType = FamilyRelationType.DAD;
                    userRelationType = UserRelationType.HUSBAND;
                } else if (checkedLabel.equals(context.getString(R.string.wife_text))) {
                    familyRelationType = FamilyRelationType.MOM;
                    userRelationType = UserRelationType.WIFE;
                } else if (checkedLabel.equals(context.getString(R.string.family_member_text))) {
                    familyRelationType = FamilyRelationType.OTHER;
                    userRelationType = UserRelationType.FAMILY;
                } else {
                    familyRelationType = FamilyRelationType.FRIEND;
                    userRelationType = UserRelationType.FRIEND;
                }

                listener.onChoose(familyRelationType, userRelationType);
            }
        });

        AlertDialog dialog = alert.create();
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // getButton returns the button only once show() has built the dialog, so disabling it must
        // come after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }
}
