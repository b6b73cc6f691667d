/*
 * An app-to-user notification with a single text, taken from notification_text in the JSON form
 * after the parent has read the id and sender.
 */
package com.braribex.mytot.model.notifications.app_to_user;

import com.braribex.mytot.model.AppSystemUserModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoTextNotificationModel extends AppToUserNotificationModel implements Serializable {

    private String text;

    /**
     * viewedState must not be null, because the parent constructor takes a primitive boolean and
     * unboxing fails on null.
     */
    public InfoTextNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, String text, Boolean viewedState){
        super(id, notificationType, creationDate, appSystemUserModel, viewedState);

        this.text = text;
    }

    public InfoTextNotificationModel(JSONObject jsonObject){
        super(jsonObject);

        // A missing key, or a value getString rejects, leaves text null, and the exception is only
        // printed.
        try {
            if (jsonObject.has("notification_text")) text = jsonObject.getString("notification_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
