package com.braribex.mytot.model.utils;

/**
 * Exposes a name, an avatar URL and an int default profile value.
 */
public interface Profile {
    String getName();
    String getAvatarUrl();
    int getDefaultProfile();
}
