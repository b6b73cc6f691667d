package com.braribex.mytot.model;

import java.io.Serializable;

/**
 * Answer to a profile request: the user and the number of notifications not seen yet.
 */
public class ProfileInformationModel implements Serializable {
    private UserModel user;
    private int newNotificationsCount;

    public ProfileInformationModel() {
    }

    public UserModel getUser() {
        return user;
    }

    public int getNewNotificationsCount() {
        return newNotificationsCount;
    }
}
