/*
 * A reminder notification with a day count. The count is read from day_count on top of the id and
 * sender that the parent constructors fill.
 */
package com.braribex.mytot.model.notifications.app_to_user;

import com.braribex.mytot.model.AppSystemUserModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploadReminderNotificationModel extends AppToUserNotificationModel implements Serializable {

    private int dayCount;

    /**
     * dayCount is stored as given, with no range check. viewedState must be non-null because the
     * parent unboxes it.
     */
    public MediaUploadReminderNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, int dayCount, Boolean viewedState){
        super(id, notificationType, creationDate, appSystemUserModel, viewedState);

        this.dayCount = dayCount;
    }

    public MediaUploadReminderNotificationModel(JSONObject jsonObject){
        super(jsonObject);

        try {
            // The reset to 0 means a missing day_count gives 0. A value getInt cannot convert is
            // printed and also leaves 0.
            dayCount = 0;
            if (jsonObject.has("day_count")) dayCount = jsonObject.getInt("day_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }
}
