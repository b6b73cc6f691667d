/*
 * Holds a storage notification tied to an invited user and a size. The JSON constructor passes the
 * object to the parent, then builds a new UserModel from the initiator_* keys. These are the same
 * keys UserToUserNotificationModel uses for its initiator. Finally it reads the size from
 * custom_text.
 */
package com.braribex.mytot.model.notifications.app_to_user.storage;

import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.notifications.app_to_user.AppToUserNotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationStorageNotificationModel extends AppToUserNotificationModel implements Serializable {
    private UserModel invitedUser;
    private Long storageSize;

    public InvitationStorageNotificationModel(Integer id, String notificationType, DateTime creationTime, AppSystemUserModel initiatorUser,
                                              UserModel invitedUser, Long storageSize, Boolean read) {
        super(id, notificationType, creationTime, initiatorUser, read);
        this.invitedUser = invitedUser;
        this.storageSize = storageSize;
    }

    public InvitationStorageNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        // The user is created before any key is read, so it exists even when every initiator_* key
        // is missing. Its fields then keep UserModel's defaults.
        this.invitedUser = new UserModel();
        // One try covers all five reads, so the first read that fails stops the rest. For example,
        // a custom_text that getLong cannot convert leaves storageSize null, while the user fields
        // set before it remain.
        try {
            if (notificationInfo.has("initiator_username"))
                invitedUser.setUsername(notificationInfo.getString("initiator_username"));
            if (notificationInfo.has("initiator_first_name"))
                invitedUser.setFirstName(notificationInfo.getString("initiator_first_name"));
            if (notificationInfo.has("initiator_last_name"))
                invitedUser.setLastName(notificationInfo.getString("initiator_last_name"));
            if (notificationInfo.has("initiator_avatar_url"))
                invitedUser.setAvatarUrl(notificationInfo.getString("initiator_avatar_url"));
            // the storage size is sent in the custom_text field
            if (notificationInfo.has("custom_text"))
                storageSize = notificationInfo.getLong("custom_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UserModel getInvitedUser() {
        return invitedUser;
    }

    public void setInvitedUser(UserModel invitedUser) {
        this.invitedUser = invitedUser;
    }

    public Long getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(Long storageSize) {
        this.storageSize = storageSize;
    }
}
