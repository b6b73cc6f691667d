package com.braribex.mytot.model.utils;

/**
 * Four privacy roles: creator, parent, family and friend.
 */
public enum PrivacyRole {

    CREATOR,
    PARENT,
    FAMILY,
    FRIEND
}
