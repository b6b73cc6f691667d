/*
 * A notification about a new challenge result that names a child on top of the sender. The child
 * is either passed in ready-made or built from child_id, child_name, child_gender and
 * child_avatar_url after the parent has read the id and sender.
 */
package com.braribex.mytot.model.notifications.app_to_user.child_challenge;

import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.notifications.app_to_user.AppToUserNotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChallengeResultNotificationModel extends AppToUserNotificationModel implements Serializable {

    private ChildModel childModel;

    /**
     * The child model is kept by reference. viewedState must be non-null because the parent takes
     * a primitive boolean.
     */
    public NewChallengeResultNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, ChildModel childModel, Boolean viewedState){
        super(id, notificationType, creationDate, appSystemUserModel, viewedState);

        this.childModel = childModel;
    }

    public NewChallengeResultNotificationModel(JSONObject jsonObject){
        super(jsonObject);

        // Created before parsing, so the child is non-null after this constructor even if none of
        // the child keys exist.
        childModel = new ChildModel();
        // The four reads share one try block, so a failure skips the rest. For example, an
        // unreadable child_id leaves the name, gender and avatar unset on an otherwise empty
        // child.
        try {
            if (jsonObject.has("child_id")) childModel.setId(jsonObject.getInt("child_id"));
            if (jsonObject.has("child_name")) childModel.setName(jsonObject.getString("child_name"));
            if (jsonObject.has("child_gender")) childModel.setGender(jsonObject.getString("child_gender"));
            if (jsonObject.has("child_avatar_url")) childModel.setAvatarUrl(jsonObject.getString("child_avatar_url"));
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
}
