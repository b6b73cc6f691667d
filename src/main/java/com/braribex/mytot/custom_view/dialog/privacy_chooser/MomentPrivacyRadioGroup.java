/*
 * Translates in both directions between the privacy radio buttons' view IDs and PrivacyAccess
 * values, so a dialog can preselect a button and read the choice back.
 */
package com.braribex.mytot.custom_view.dialog.privacy_chooser;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.PrivacyAccess;

public class MomentPrivacyRadioGroup {
    /**
     * Any ID other than the three buttons, including -1 when nothing is checked, falls back to
     * PARENT.
     */
    public static PrivacyAccess getMomentPrivacy(int checkedButtonId) {
        switch (checkedButtonId) {
            case R.id.parent_privacy_btn:
                return PrivacyAccess.PARENT;
            case R.id.family_privacy_btn:
                return PrivacyAccess.FAMILY;
            case R.id.all_privacy_btn:
                return PrivacyAccess.FAMILY_FRIEND;
        }
        return PrivacyAccess.PARENT;
    }

    /**
     * A null privacy throws NullPointerException at the switch; PrivacyChooserDialog checks for
     * null before calling.
     */
    public static int getPrivacyBtn(PrivacyAccess privacy) {
        switch (privacy) {
            case PARENT:
                return R.id.parent_privacy_btn;
            case FAMILY:
                return R.id.family_privacy_btn;
            case FAMILY_FRIEND:
                return R.id.all_privacy_btn;
        }
        return R.id.parent_privacy_btn;
    }
}
