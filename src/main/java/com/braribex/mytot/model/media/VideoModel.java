/*
 * Video media item that adds a duration to its FileModel base; the id-keyed constructor tags it
 * MediaType.VIDEO.
 */
package com.braribex.mytot.model.media;

import com.braribex.mytot.model.utils.MediaType;

import java.io.Serializable;

import org.joda.time.DateTime;

public class VideoModel extends FileModel implements Serializable {
    private Long videoDuration;

    /**
     * Because this constructor takes a primitive long, the duration is always non-null here; the
     * id-keyed constructor takes a Long that may be null.
     */
    public VideoModel(Integer momentID, long videoDuration, DateTime creationDate, Integer childID, String privacyAccess) {
        super(momentID, creationDate, childID, privacyAccess);
        this.videoDuration = videoDuration;
    }

    public VideoModel(Integer id, DateTime creationDate, String privacyAccess, Integer commentsCount, Long videoDuration) {
        super(id, MediaType.VIDEO, creationDate, privacyAccess, commentsCount);
        this.videoDuration = videoDuration;
    }

    public Long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(Long videoDuration) {
        this.videoDuration = videoDuration;
    }
}
