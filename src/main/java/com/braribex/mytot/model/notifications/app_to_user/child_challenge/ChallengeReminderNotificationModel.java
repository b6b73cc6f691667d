/*
 * A challenge reminder that names a child and a day count on top of the sender. In the JSON form
 * the child comes from flat child_* keys and the count from day_count. Both are read after the
 * parent has read the id and sender. The value constructor instead takes a ready child model by
 * reference.
 */
package com.braribex.mytot.model.notifications.app_to_user.child_challenge;

import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.notifications.app_to_user.AppToUserNotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeReminderNotificationModel extends AppToUserNotificationModel implements Serializable {

    private ChildModel childModel;
    private int dayCount;

    /**
     * viewedState must be non-null because the parent unboxes it. childModel is stored by
     * reference, not copied.
     */
    public ChallengeReminderNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, ChildModel childModel, int dayCount, Boolean viewedState){
        super(id, notificationType, creationDate, appSystemUserModel, viewedState);

        this.childModel = childModel;
        this.dayCount = dayCount;
    }

    public ChallengeReminderNotificationModel(JSONObject jsonObject){
        super(jsonObject);

        // Created before any key is read, so getChildModel is non-null after JSON construction
        // even when no child key is present.
        childModel = new ChildModel();
        // One try block covers five reads in order. For example, if reading child_name throws,
        // then gender, avatar and day_count are skipped and dayCount stays 0. Any id already set
        // on the child stays.
        try {
            if (jsonObject.has("child_id")) childModel.setId(jsonObject.getInt("child_id"));
            if (jsonObject.has("child_name")) childModel.setName(jsonObject.getString("child_name"));
            if (jsonObject.has("child_gender")) childModel.setGender(jsonObject.getString("child_gender"));
            if (jsonObject.has("child_avatar_url")) childModel.setAvatarUrl(jsonObject.getString("child_avatar_url"));
            if (jsonObject.has("day_count")) dayCount = jsonObject.getInt("day_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ChildModel getChildModel() {
        return childModel;
    }

    public void setChildModel(ChildModel childModel) {
        this.childModel = childModel;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }
}
