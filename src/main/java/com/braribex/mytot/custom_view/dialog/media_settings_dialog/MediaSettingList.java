package com.braribex.mytot.custom_view.dialog.media_settings_dialog;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.MediaType;

import java.util.ArrayList;
import java.util.List;

public class MediaSettingList {

    /**
     * The actions for a media type: a note can be edited, a photo or a video can be shared; all
     * of them can change privacy and date and be deleted.
     */
    public static List<MediaSettingItem> getSettingList(Context context, MediaType mediaType) {
        List<MediaSettingItem> list = new ArrayList<>();
        if (mediaType == MediaType.NOTE) {
            list.add(new MediaSettingItem(MediaSetting.EDIT_NOTE,
                    context.getString(R.string.media_setting_edit_note_text)));
        } else {
            list.add(new MediaSettingItem(MediaSetting.SHARE,
                    context.getString(R.string.media_setting_share_text)));
        }
        list.add(new MediaSettingItem(MediaSetting.EDIT_PRIVACY,
                context.getString(R.string.media_setting_edit_privacy_text)));
        list.add(new MediaSettingItem(MediaSetting.EDIT_DATE,
                context.getString(R.string.media_setting_edit_date_text)));
        list.add(new MediaSettingItem(MediaSetting.DELETE,
                context.getString(R.string.media_setting_delete_text)));
        return list;
    }
}
