/*
 * Callback that receives the PrivacyAccess picked in PrivacyChooserDialog.
 */
package com.braribex.mytot.custom_view.dialog.privacy_chooser.dialog;

import com.braribex.mytot.model.utils.PrivacyAccess;

public interface PrivacyDialogListener {
    void onPrivacyChoose(PrivacyAccess privacy);
}
