/*
 * Shows a privacy-choosing dialog inflated from dialog_privacy_chooser and reports the picked
 * PrivacyAccess through PrivacyDialogListener. MomentPrivacyRadioGroup translates radio-button IDs
 * both when preselecting and when reading the result. The cancel and confirm buttons come from the
 * layout rather than the builder, so each click handler dismisses the dialog itself.
 */
package com.braribex.mytot.custom_view.dialog.privacy_chooser.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.MomentPrivacyRadioGroup;
import com.braribex.mytot.model.utils.PrivacyAccess;

public class PrivacyChooserDialog {

    /**
     * Passes a null privacy, so no radio button is preselected.
     */
    public static void show(Context context, LayoutInflater inflater,
                            PrivacyDialogListener listener) {
        show(context, inflater, null, listener);
    }

    public static void show(Context context, LayoutInflater inflater, PrivacyAccess privacy,
                            PrivacyDialogListener listener) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        View dialogLayout = inflater.inflate(R.layout.dialog_privacy_chooser, null);
        builder.setView(dialogLayout);

        AlertDialog dialog = builder.create();
        final Button negativeBtn = dialogLayout.findViewById(R.id.negative_btn);
        final Button positiveBtn = dialogLayout.findViewById(R.id.positive_btn);

        final RadioGroup momentPrivacyRadioGroup = dialogLayout.findViewById(R.id.moment_privacy_radio_group);
        // Preselection runs before the change listener is attached, so it does not enable the
        // positive button; only a change made afterwards does.
        if (privacy != null)
            momentPrivacyRadioGroup.check(MomentPrivacyRadioGroup.getPrivacyBtn(privacy));
        momentPrivacyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Once enabled, the button stays enabled; later changes leave it alone.
                if (!positiveBtn.isEnabled()) {
                    positiveBtn.setEnabled(true);
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked the ID is -1, and the listener receives PARENT.
                listener.onPrivacyChoose(MomentPrivacyRadioGroup.getMomentPrivacy(
                        momentPrivacyRadioGroup.getCheckedRadioButtonId()));
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
