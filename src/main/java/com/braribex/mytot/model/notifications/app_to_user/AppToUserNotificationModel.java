/*
 * Adds to the base notification the app system user who sent it. That user comes either from a
 * ready model or from flat app_system_user_* keys in the notification's own JSON object. The
 * subclasses' JSON constructors call this constructor before reading their own keys.
 */
package com.braribex.mytot.model.notifications.app_to_user;

import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.notifications.NotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AppToUserNotificationModel extends NotificationModel implements Serializable {

    private AppSystemUserModel appSystemUserModel;

    /**
     * viewedState is a primitive here, so subclasses passing a Boolean must not pass null, or
     * unboxing throws.
     */
    public AppToUserNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, boolean viewedState){
        super(id, notificationType, creationDate, viewedState);
        this.appSystemUserModel = appSystemUserModel;
    }

    public AppToUserNotificationModel(JSONObject jsonObject){
        super(jsonObject);

        // The user object is created even when no app_system_user_* key exists, so
        // getAppSystemUserModel is non-null after this constructor.
        appSystemUserModel = new AppSystemUserModel();
        // All three reads share one try block. If the id read throws, the name and avatar are
        // skipped, while values set before the failure stay in place.
        try {
            if (jsonObject.has("app_system_user_id")) appSystemUserModel.setId(jsonObject.getInt("app_system_user_id"));
            if (jsonObject.has("app_system_user_name")) appSystemUserModel.setName(jsonObject.getString("app_system_user_name"));
            if (jsonObject.has("app_system_user_avatar_url")) appSystemUserModel.setAvatarUrl(jsonObject.getString("app_system_user_avatar_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AppSystemUserModel getAppSystemUserModel() {
        return appSystemUserModel;
    }

    public void setAppSystemUserModel(AppSystemUserModel appSystemUserModel) {
        this.appSystemUserModel = appSystemUserModel;
    }
}
