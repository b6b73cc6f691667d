/*
 * Carries the id, name and avatar url of the app's own notification sender and serves them through
 * Profile, with the launcher icon as its default profile image.
 */
package com.braribex.mytot.model;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.Profile;

import java.io.Serializable;

/**
 * The app's own sender of app-to-user notifications. Without an avatar it shows the app icon.
 */
public class AppSystemUserModel implements Serializable, Profile {
    private Integer id;
    private String name;
    private String avatarUrl;

    public AppSystemUserModel() {
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The launcher icon resource is returned whatever the avatar url holds.
     */
    @Override
    public int getDefaultProfile() {
        return R.mipmap.ic_launcher;
    }
}
