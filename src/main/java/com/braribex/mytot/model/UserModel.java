package com.braribex.mytot.model;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.Profile;

import java.io.Serializable;

/**
 * An account of the app. The shown name is built from the first and last names. The device fields
 * (language, country, app version, app instance id) are only filled when the profile data is
 * requested.
 */
public class UserModel implements Serializable, Profile {
    private Integer id;
    private String username;
    private String firstName;
    private String lastName;
    private String fullName;
    private String email;
    private String userRole;
    private String avatarUrl;
    private String mediaServerUrl;
    private String language;
    private String country;
    private Integer appVersion;
    private String appInstanceID;

    public UserModel() {
    }

    public UserModel(String username) {
        this.username = username;
    }

    public UserModel(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Device data sent with a profile request: the phone's language and country, the app's
     * version code and the id of this installation.
     */
    public UserModel(String language, String country, Integer appVersion, String appInstanceID) {
        this.language = language;
        this.country = country;
        this.appVersion = appVersion;
        this.appInstanceID = appInstanceID;
    }

    public UserModel(String username, String fullName, String email, Integer id, String userRole) {
        this.username = username;
        this.fullName = fullName;
        this.email = email;
        this.id = id;
        this.userRole = userRole;
    }

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The first and last names joined by a space, the full name given at creation when neither is
     * set, or an empty string, never null. For example "Ann" and null give "Ann".
     */
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        if (firstName != null && !firstName.trim().isEmpty()) {
            name.append(firstName.trim());
        }
        if (lastName != null && !lastName.trim().isEmpty()) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName.trim());
        }
        if (name.length() == 0 && fullName != null) {
            return fullName;
        }
        return name.toString();
    }

    /**
     * The full name, or the username when the full name is empty.
     */
    @Override
    public String getName() {
        String name = getFullName();
        return !name.isEmpty() ? name : username;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMediaServerUrl() {
        return mediaServerUrl;
    }

    @Override
    public int getDefaultProfile() {
        return R.drawable.default_avatar_user;
    }
}
