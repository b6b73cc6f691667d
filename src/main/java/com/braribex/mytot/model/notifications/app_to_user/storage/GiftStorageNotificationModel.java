/*
 * Carries a storage-gift notification whose only value of its own is a size. The size comes from
 * an explicit argument or, for JSON, from the custom_text key once the parent constructor has read
 * the same object.
 */
package com.braribex.mytot.model.notifications.app_to_user.storage;

import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.notifications.app_to_user.AppToUserNotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftStorageNotificationModel extends AppToUserNotificationModel implements Serializable {
    private Long storageSize;

    public GiftStorageNotificationModel(Integer id, String notificationType, DateTime creationTime, AppSystemUserModel initiatorUser,
                                        Long storageSize, Boolean read) {
        super(id, notificationType, creationTime, initiatorUser, read);
        this.storageSize = storageSize;
    }

    public GiftStorageNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        // storageSize stays null when custom_text is missing. It also stays null when getLong
        // cannot turn the value into a long, because the JSONException is caught and only its
        // trace is printed.
        try {
            // the storage size is sent in the custom_text field
            if (notificationInfo.has("custom_text"))
                storageSize = notificationInfo.getLong("custom_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Long getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(Long storageSize) {
        this.storageSize = storageSize;
    }
}
