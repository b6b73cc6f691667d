/*
 * Maps a family relation to a user relation. FRIEND stays FRIEND, OTHER becomes FAMILY, and every
 * other constant falls through to FRIEND.
 */
package com.braribex.mytot.helper;

import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;

public class UserRelationConverter {
    public static UserRelationType convertFamilyRelationToUser(FamilyRelationType familyRelationType) {
        // A null argument throws NullPointerException here, because switching on a null enum
        // fails.
        switch (familyRelationType) {
            case FRIEND:
                return UserRelationType.FRIEND;
            case OTHER:
                return UserRelationType.FAMILY;
        }
        return UserRelationType.FRIEND;
    }
}
