package com.braribex.mytot.custom_view.dialog.privacy_chooser;

/**
 * A privacy level as shown to the user: its name and its small icon.
 */
public class MediaPrivacyItem {

    private final String name;
    private final int iconId;

    public MediaPrivacyItem(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }
}
