/*
 * Builds localized notification texts from the string and plural resources of one Context. Each
 * method fills a resource template with counts, names or a relation. Storage amounts are first
 * turned into text by a StorageSpaceSizeConverter built from the same Context.
 */
package com.braribex.mytot.helper;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.UserRelationType;

public class AppNotificationTextConverter {
    private Context context;
    private StorageSpaceSizeConverter storageSpaceSizeConverter;

    /**
     * The size converter is created once here and reused by both storage methods.
     */
    public AppNotificationTextConverter(Context context) {
        this.context = context;

        storageSpaceSizeConverter = new StorageSpaceSizeConverter(context);
    }

    /**
     * Starts from a fixed lead-in and appends only the non-zero parts. For 2 photos and 1 video
     * the result is the lead-in, the photo plural for 2, the joining word, then the video plural
     * for 1. For 0 and 0 it is the lead-in alone.
     */
    public String getUploadedMediaStr(int photoCount, int videoCount) {
        String notificationText = context.getString(R.string.notification_media_file_upload_text);
        if (context != null) {
            if (photoCount != 0) {
                String photoStr = context.getResources().getQuantityString(R.plurals.new_photo_count,
                        photoCount, photoCount);
                notificationText += " " + photoStr;
            }
            if (videoCount != 0) {
                String videoStr = context.getResources().getQuantityString(R.plurals.new_video_count,
                        videoCount, videoCount);
                // The joining word is added only when a photo part comes before the video part.
                if (photoCount != 0)
                    notificationText += " " + context.getString(R.string.notification_media_upload_union_text);
                notificationText += " " + videoStr;
            }
        }
        return notificationText;
    }

    public String getNewAppVersionStr(int versionNumber) {
        return context.getString(R.string.new_app_version_text, versionNumber);
    }

    /**
     * The plural form is chosen by the locale's rules for dayCount and joined to the reminder
     * sentence with a space.
     */
    public String getMediaUploadReminderStr(int dayCount) {
        String dayCountStr = context.getResources().getQuantityString(
                R.plurals.notification_reminder_day_count, dayCount, dayCount);
        return context.getString(R.string.media_upload_reminder_text) + " " + dayCountStr;
    }

    /**
     * HUSBAND, WIFE, SISTER, BROTHER, MOTHER and FATHER each get their own invite text, and every
     * other value falls to the friends text. A null relationType throws at the switch.
     */
    public String getInviteRelativeStr(UserRelationType relationType) {
        int strId;
        switch (relationType) {
            case HUSBAND:
                strId = R.string.invite_husband_text;
                break;
            case WIFE:
                strId = R.string.invite_wife_text;
                break;
            case SISTER:
                strId = R.string.invite_sister_text;
                break;
            case BROTHER:
                strId = R.string.invite_brother_text;
                break;
            case MOTHER:
                strId = R.string.invite_mother_text;
                break;
            case FATHER:
                strId = R.string.invite_father_text;
                break;
            default:
                strId = R.string.invite_friends_text;
        }
        return context.getString(strId);
    }

    public String getNewChildMilestoneStr(String childName) {
        // The name fills the first format specifier of the resource string via String.format.
        return String.format(context.getString(R.string.new_child_milestone_text), childName);
    }

    /**
     * Same two-part shape as the upload reminder, with the child's name formatted into the first
     * part.
     */
    public String getChildChallengeReminderStr(String childName, int dayCount) {
        String reminderStr = String.format(context.getString(R.string.child_challenge_reminder_text),
                childName);
        String dayCountStr = context.getResources().getQuantityString(
                R.plurals.notification_reminder_day_count, dayCount, dayCount);
        return reminderStr + " " + dayCountStr;
    }

    public String getNewChildChallengeResultStr(String childName) {
        return String.format(context.getString(R.string.new_child_challenge_result_text), childName);
    }

    /**
     * The size text and then the user name fill the template's first and second specifiers, in
     * that order.
     */
    public String getInvitationStorageStr(Long storageSpace, String userName) {
        String storageSize = storageSpaceSizeConverter.convertSpaceSizeToString(storageSpace);
        return String.format(context.getString(R.string.invitation_storage_text), storageSize, userName);
    }

    public String getGiftStorageStr(Long storageSpace) {
        String storageSize = storageSpaceSizeConverter.convertSpaceSizeToString(storageSpace);
        return String.format(context.getString(R.string.gift_storage_text), storageSize);
    }
}
