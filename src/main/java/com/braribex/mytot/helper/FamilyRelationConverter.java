/*
 * Picks a localized text for a FamilyRelationType in four situations: a notification, accepting a
 * relation, a two-way request and an invitation. Each method is a switch from enum value to string
 * resource, with the family text as the fallback.
 */
package com.braribex.mytot.helper;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.FamilyRelationType;

public class FamilyRelationConverter {
    /**
     * DAD and MOM map to the husband and wife texts, while OTHER and any unlisted value give the
     * family text. A null familyType throws NullPointerException at the switch.
     */
    public static String convertToNotificationText(Context context, FamilyRelationType familyType) {
        String text;
        switch (familyType) {
            case DAD:
                text = context.getString(R.string.notification_text_relation_husband);
                break;
            case MOM:
                text = context.getString(R.string.notification_text_relation_wife);
                break;
            case OTHER:
                text = context.getString(R.string.notification_text_relation_family);
                break;
            case FRIEND:
                text = context.getString(R.string.notification_text_relation_friend);
                break;
            // Reached by FamilyRelationType values other than the four cases above.
            default:
                text = context.getString(R.string.notification_text_relation_family);
                break;
        }
        return text;
    }

    /**
     * Same mapping shape as the notification method, but over the accept_relation strings.
     */
    public static String convertToAcceptText(Context context, FamilyRelationType familyType) {
        String text;
        switch (familyType) {
            case DAD:
                text = context.getString(R.string.accept_relation_text_husband);
                break;
            case MOM:
                text = context.getString(R.string.accept_relation_text_wife);
                break;
            case OTHER:
                text = context.getString(R.string.accept_relation_text_family);
                break;
            case FRIEND:
                text = context.getString(R.string.accept_relation_text_friend);
                break;
            default:
                text = context.getString(R.string.accept_relation_text_family);
                break;
        }
        return text;
    }

    /**
     * Only OTHER and FRIEND are told apart; DAD, MOM and anything else get the family request
     * text.
     */
    public static String convertToTwoWayRequestText(Context context, FamilyRelationType familyType) {
        String text;
        switch (familyType) {
            case OTHER:
                text = context.getString(R.string.two_way_relation_request_family_text);
                break;
            case FRIEND:
                text = context.getString(R.string.two_way_relation_request_friend_text);
                break;
            default:
                text = context.getString(R.string.two_way_relation_request_family_text);
                break;
        }
        return text;
    }

    /**
     * Selects the same resources as convertToAcceptText for every case, so both return identical
     * text for the same input.
     */
    public static String convertToInviteText(Context context, FamilyRelationType familyType) {
        String text;
        switch (familyType) {
            case DAD:
                text = context.getString(R.string.accept_relation_text_husband);
                break;
            case MOM:
                text = context.getString(R.string.accept_relation_text_wife);
                break;
            case OTHER:
                text = context.getString(R.string.accept_relation_text_family);
                break;
            case FRIEND:
                text = context.getString(R.string.accept_relation_text_friend);
                break;
            default:
                text = context.getString(R.string.accept_relation_text_family);
                break;
        }
        return text;
    }
}
