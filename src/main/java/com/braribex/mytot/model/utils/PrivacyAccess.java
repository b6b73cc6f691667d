package com.braribex.mytot.model.utils;

/**
 * Five privacy access levels, from parent to friend.
 */
public enum PrivacyAccess {

    PARENT,
    FAMILY,
    FAMILY_FRIEND,
    CREATOR,
    FRIEND

}
