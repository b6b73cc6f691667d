package com.braribex.mytot.custom_view.dialog.media_settings_dialog;

/**
 * The actions offered in the settings sheet of a media item.
 */
public enum MediaSetting {
    EDIT_NOTE,
    SHARE,
    EDIT_PRIVACY,
    EDIT_DATE,
    DELETE
}
