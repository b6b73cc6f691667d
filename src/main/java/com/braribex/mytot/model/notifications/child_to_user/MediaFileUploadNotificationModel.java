/*
 * Describes an upload of photos and videos for a child, with an optional moment. The JSON
 * constructor relies on ChildToUserNotificationModel for the child and reads only photo_count and
 * video_count. momentModel is not read from JSON and stays null until setMomentModel is called.
 */
package com.braribex.mytot.model.notifications.child_to_user;

import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileUploadNotificationModel extends ChildToUserNotificationModel implements Serializable {
    private MomentModel momentModel;
    private Integer photoCount;
    private Integer videoCount;

    /**
     * The counts arrive as int and are boxed into the Integer fields, so this constructor never
     * stores a null count.
     */
    public MediaFileUploadNotificationModel(Integer id, String notificationType, DateTime creationTime, ChildModel childModel,
                                            MomentModel momentModel, int photoCount, int videoCount, Boolean read) {
        super(id, notificationType, creationTime, childModel, read);
        this.momentModel = momentModel;
        this.photoCount = photoCount;
        this.videoCount = videoCount;
    }

    public MediaFileUploadNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        try {
            // Each count is set to 0 before its key is checked, so a missing key gives 0 rather
            // than null. If getInt throws on photo_count, videoCount has not yet been set and
            // stays null.
            this.photoCount = 0;
            if (notificationInfo.has("photo_count"))
                photoCount = notificationInfo.getInt("photo_count");
            this.videoCount = 0;
            if (notificationInfo.has("video_count"))
                videoCount = notificationInfo.getInt("video_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MomentModel getMomentModel() {
        return momentModel;
    }

    public void setMomentModel(MomentModel momentModel) {
        this.momentModel = momentModel;
    }

    public Integer getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount;
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }
}
