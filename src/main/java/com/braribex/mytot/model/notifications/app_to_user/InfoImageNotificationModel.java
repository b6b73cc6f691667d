/*
 * An app-to-user notification that carries an image URL and a text. In the JSON form it reads
 * notification_image_url and notification_text after the parent constructors have filled the id
 * and the sender.
 */
package com.braribex.mytot.model.notifications.app_to_user;

import com.braribex.mytot.model.AppSystemUserModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoImageNotificationModel extends AppToUserNotificationModel implements Serializable {

    private String imageUrl;
    private String text;

    /**
     * viewedState is unboxed for the parent's boolean parameter, so passing null here throws
     * NullPointerException.
     */
    public InfoImageNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, String imageUrl, String text, Boolean viewedState){
        super(id, notificationType, creationDate, appSystemUserModel, viewedState);

        this.imageUrl = imageUrl;
        this.text = text;
    }

    public InfoImageNotificationModel(JSONObject jsonObject){
        super(jsonObject);

        // Either key may be absent and leaves its field null. If the image URL read throws, the
        // text read that follows is skipped as well.
        try {
            if (jsonObject.has("notification_image_url")) imageUrl = jsonObject.getString("notification_image_url");
            if (jsonObject.has("notification_text")) text = jsonObject.getString("notification_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
