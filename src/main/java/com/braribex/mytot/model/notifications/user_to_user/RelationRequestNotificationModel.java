/*
 * Notification of a family relation request. It stores the relation as the string from
 * family_relation_type and converts it when read.
 */
package com.braribex.mytot.model.notifications.user_to_user;

import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.utils.FamilyRelationType;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationRequestNotificationModel extends UserToUserNotificationModel implements Serializable {
    private String familyRelation;

    /**
     * This constructor takes no relation, so getFamilyRelation returns null until
     * setFamilyRelation is called.
     */
    public RelationRequestNotificationModel(Integer id, String notificationType, DateTime creationTime, UserModel initiatorUser,
                                            boolean read) {
        super(id, notificationType, creationTime, initiatorUser, read);
    }

    public RelationRequestNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        try {
            if (notificationInfo.has("family_relation_type"))
                familyRelation = notificationInfo.getString("family_relation_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FamilyRelationType getFamilyRelation() {
        // The null check turns a missing family_relation_type into a null result. A non-null
        // string must still match a FamilyRelationType constant name, or valueOf throws.
        return familyRelation != null ? FamilyRelationType.valueOf(familyRelation) : null;
    }

    public void setFamilyRelation(String familyRelation) {
        this.familyRelation = familyRelation;
    }
}
