package com.braribex.mytot.model.media;

import com.braribex.mytot.model.utils.MediaType;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Base of the media items that are files (photos and videos). It keeps the name the file had on
 * the phone when it was uploaded.
 */
public class FileModel extends MediaModel implements Serializable {
    private String originalName;

    public FileModel(Integer momentID, DateTime creationDate, Integer childID, String privacyAccess) {
        super(momentID, creationDate, childID, privacyAccess);
    }

    public FileModel(Integer id, MediaType mediaType, DateTime creationDate, String privacyAccess, Integer commentsCount) {
        super(id, mediaType, creationDate, privacyAccess, commentsCount);
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
}
