/*
 * Represents a comment another user made on a media item. The parent constructor builds the
 * commenting user from the initiator_* keys. This class then builds a MediaModel whose type comes
 * from media_type and whose last comment is a new CommentModel holding comment_text. childModel is
 * set only by the explicit constructor or setChildModel, so the JSON path leaves it null.
 */
package com.braribex.mytot.model.notifications.user_to_user;

import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.CommentModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.utils.MediaType;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentNotificationModel extends UserToUserNotificationModel implements Serializable {
    private MediaModel mediaModel;
    private ChildModel childModel;

    public CommentNotificationModel(Integer id, String notificationType, DateTime creationTime, UserModel initiatorUser,
                                    MediaModel mediaModel, ChildModel childModel, boolean read) {
        super(id, notificationType, creationTime, initiatorUser, read);
        this.mediaModel = mediaModel;
        this.childModel = childModel;
    }

    public CommentNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        try {
            this.mediaModel = new MediaModel();
            // media_type sets the MediaType constant of that exact name; any other string, as Gson
            // reads one in the feed, leaves the type unset.
            if (notificationInfo.has("media_type"))
                for (MediaType mediaType : MediaType.values())
                    if (mediaType.name().equals(notificationInfo.getString("media_type")))
                        mediaModel.setMediaType(mediaType);
            // The comment is attached even when comment_text is missing, so the media's last
            // comment is an empty CommentModel rather than null. It is skipped only when an
            // earlier read in the try throws.
            CommentModel commentModel = new CommentModel();
            if (notificationInfo.has("comment_text"))
                commentModel.setText(notificationInfo.getString("comment_text"));
            mediaModel.setLastComment(commentModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }

    public void setMediaModel(MediaModel mediaModel) {
        this.mediaModel = mediaModel;
    }

    public ChildModel getChildModel() {
        return childModel;
    }

    public void setChildModel(ChildModel childModel) {
        this.childModel = childModel;
    }
}
