/*
 * Photo media item with no fields of its own. The id-keyed constructor tags it MediaType.PHOTO,
 * while the moment-keyed one passes no type to FileModel.
 */
package com.braribex.mytot.model.media;

import com.braribex.mytot.model.utils.MediaType;

import java.io.Serializable;

import org.joda.time.DateTime;

public class PhotoModel extends FileModel implements Serializable {
    public PhotoModel(Integer momentID, DateTime creationDate, Integer childID, String privacyAccess) {
        super(momentID, creationDate, childID, privacyAccess);
    }

    public PhotoModel(Integer id, DateTime creationDate, String privacyAccess, Integer commentsCount) {
        super(id, MediaType.PHOTO, creationDate, privacyAccess, commentsCount);
    }
}
