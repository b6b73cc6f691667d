package com.braribex.mytot.custom_view.dialog.media_settings_dialog;

/**
 * One row of the media settings sheet: the action and the text shown for it.
 */
public class MediaSettingItem {

    private final MediaSetting mediaSetting;
    private final String title;

    public MediaSettingItem(MediaSetting mediaSetting, String title) {
        this.mediaSetting = mediaSetting;
        this.title = title;
    }

    public MediaSetting getMediaSetting() {
        return mediaSetting;
    }

    public String getTitle() {
        return title;
    }
}
