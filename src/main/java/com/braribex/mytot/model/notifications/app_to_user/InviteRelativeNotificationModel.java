/*
 * An app-to-user invitation carrying a family relation and a user relation. Both are kept as
 * strings and converted to enums only by the getters. The value constructor sets only the family
 * relation, so userRelation is null on that path unless the setter is called.
 */
package com.braribex.mytot.model.notifications.app_to_user;

import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteRelativeNotificationModel extends AppToUserNotificationModel implements Serializable {

    private String familyRelation;
    private String userRelation;

    public InviteRelativeNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, String familyRelation, Boolean viewedState){
        super(id, notificationType, creationDate, appSystemUserModel, viewedState);

        this.familyRelation = familyRelation;
    }

    public InviteRelativeNotificationModel(JSONObject jsonObject){
        super(jsonObject);

        // Either key may be missing and leaves its field null. A failure reading
        // family_relation_type also skips user_relation_type.
        try {
            if (jsonObject.has("family_relation_type")) familyRelation = jsonObject.getString("family_relation_type");
            if (jsonObject.has("user_relation_type")) userRelation = jsonObject.getString("user_relation_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no family relation is stored; a name that matches no constant still throws
     * IllegalArgumentException.
     */
    public FamilyRelationType getFamilyRelation() {
        return familyRelation != null ? FamilyRelationType.valueOf(familyRelation) : null;
    }

    public void setFamilyRelation(String familyRelation) {
        this.familyRelation = familyRelation;
    }

    /**
     * This getter has no null check, so it throws NullPointerException when user_relation_type was
     * absent or the value constructor was used. It should be called only once the relation is set.
     */
    public UserRelationType getUserRelation() {
        return UserRelationType.valueOf(userRelation);
    }

    public void setUserRelation(String userRelation) {
        this.userRelation = userRelation;
    }
}
