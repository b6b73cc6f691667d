/*
 * A notification that announces an app version as an int. The version is either passed in directly
 * or read from app_version in the JSON form.
 */
package com.braribex.mytot.model.notifications.app_to_user;

import com.braribex.mytot.model.AppSystemUserModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAppVersionNotificationModel extends AppToUserNotificationModel implements Serializable {

    private int appVersion;

    /**
     * readState is passed on as the parent's viewed state, so getViewedState returns it. A null
     * value fails on unboxing.
     */
    public NewAppVersionNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, int appVersion, Boolean readState){
        super(id, notificationType, creationDate, appSystemUserModel, readState);

        this.appVersion = appVersion;
    }

    public NewAppVersionNotificationModel(JSONObject jsonObject){
        super(jsonObject);

        try {
            // The int field defaults to 0, so a missing or unconvertible app_version leaves the
            // version at 0.
            if (jsonObject.has("app_version")) appVersion = jsonObject.getInt("app_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }
}
