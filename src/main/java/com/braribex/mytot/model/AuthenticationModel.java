/*
 * Payload for sign-in and account flows: a UserModel plus the password, tokens and flags that
 * travel with it. The constructors differ in which user details they fill. Username access goes
 * through the wrapped UserModel, so a user must be present before those calls. It is Serializable
 * so it can be passed whole, and every Boolean is null when unset.
 */
package com.braribex.mytot.model;

import java.io.Serializable;

public class AuthenticationModel implements Serializable {
    private UserModel user;
    private String password;
    private String googleIdToken;
    private String accessToken;
    private String notificationToken;
    private String newPassword;
    private Boolean needPasswordChange;
    private Boolean alreadyConnected;
    private String invitationToken;

    /**
     * Leaves user null; getUsername and setUsername throw NullPointerException until setUser is
     * called.
     */
    public AuthenticationModel() {super();}

    public AuthenticationModel(String userName) {
        this.user = new UserModel(userName);
    }

    /**
     * The password goes into the UserModel here, so this object's own password field stays null.
     */
    public AuthenticationModel(String userName, String password, Integer userId, String userRole) {
        this.user = new UserModel(userName, password, userId, userRole);
    }

    /**
     * Unlike the four-argument form, this keeps the password on this object, not in the UserModel.
     */
    public AuthenticationModel(String userName, String password, String fullName, String email, Integer userId, String userRole) {
        this.user = new UserModel(userName, fullName, email, userId, userRole);
        this.password = password;
    }
    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Delegates to the wrapped user; this class has no username field of its own.
     */
    public String getUsername() {
        return user.getUsername();
    }

    public void setUsername(String username) {
        this.user.setUsername(username);
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }

    public void setGoogleIdToken(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * Boolean rather than boolean, so null means the value was never set; unboxing it directly
     * would throw.
     */
    public Boolean getNeedPasswordChange() {
        return needPasswordChange;
    }

    public void setNeedPasswordChange(Boolean needPasswordChange) {
        this.needPasswordChange = needPasswordChange;
    }

    public Boolean getAlreadyConnected() {
        return alreadyConnected;
    }

    public void setAlreadyConnected(Boolean alreadyConnected) {
        this.alreadyConnected = alreadyConnected;
    }

    public String getInvitationToken() {
        return invitationToken;
    }

    public void setInvitationToken(String invitationToken) {
        this.invitationToken = invitationToken;
    }
}
