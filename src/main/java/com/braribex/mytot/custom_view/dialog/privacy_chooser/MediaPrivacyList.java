/*
 * Builds a lookup from each PrivacyAccess level to a label and a small icon, taking the labels
 * from the privacy_spinner string array so the text matches that spinner.
 */
package com.braribex.mytot.custom_view.dialog.privacy_chooser;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.PrivacyAccess;

import java.util.HashMap;

public class MediaPrivacyList {
    public static HashMap<PrivacyAccess, MediaPrivacyItem> getMediaSmallIconsPrivacyMap(Context context) {
        // Entries 1 to 3 are read and entry 0 is skipped, so the array must hold at least four
        // strings or indexing throws.
        String[] privacyTextArray = context.getResources().getStringArray(R.array.privacy_spinner);

        HashMap<PrivacyAccess, MediaPrivacyItem> map = new HashMap<>();
        map.put(PrivacyAccess.PARENT, new MediaPrivacyItem(privacyTextArray[1], R.drawable.ic_privacy_1_24dp));
        map.put(PrivacyAccess.FAMILY, new MediaPrivacyItem(privacyTextArray[2], R.drawable.ic_privacy_2_24dp));
        map.put(PrivacyAccess.FAMILY_FRIEND, new MediaPrivacyItem(privacyTextArray[3], R.drawable.ic_privacy_3_24dp));
        return map;
    }
}
