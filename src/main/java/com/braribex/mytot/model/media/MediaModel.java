/*
 * Serializable base model for one media item attached to a moment, shared by notes and file-based
 * media such as photos and videos. It holds identity, type, creation time, the owning moment,
 * child and family IDs, privacy, and comment data. Its constructors cover two shapes: one keyed by
 * momentID that leaves id and mediaType null, and one keyed by id that sets the type and comment
 * count.
 */
package com.braribex.mytot.model.media;

import com.braribex.mytot.model.CommentModel;
import com.braribex.mytot.model.utils.MediaType;
import com.braribex.mytot.model.utils.PrivacyAccess;

import java.io.Serializable;

import org.joda.time.DateTime;

public class MediaModel implements Serializable {
    private Integer id;
    private MediaType mediaType;
    private DateTime creationDate;
    /**
     * familyID and lastComment are set by no constructor, only through their setters.
     */
    private Integer familyID;
    private Integer momentID;
    private Integer childID;
    /**
     * Stored as a string. Only getPrivacyAccess converts it to the PrivacyAccess enum, while the
     * setter still takes the raw string.
     */
    private String privacyAccess;
    private Integer commentsCount;
    private CommentModel lastComment;

    public MediaModel() {
    }

    public MediaModel(Integer id) {
        this.id = id;
    }

    /**
     * Leaves id, mediaType and commentsCount null; subclasses call it to build an item tied to a
     * moment and a child.
     */
    public MediaModel(Integer momentID, DateTime creationDate, Integer childID, String privacyAccess) {
        this.momentID = momentID;
        this.creationDate = creationDate;
        this.childID = childID;
        this.privacyAccess = privacyAccess;
    }

    public MediaModel(Integer id, MediaType mediaType, DateTime creationDate, String privacyAccess, Integer commentsCount) {
        this.id = id;
        this.mediaType = mediaType;
        this.creationDate = creationDate;
        this.privacyAccess = privacyAccess;
        this.commentsCount = commentsCount;
    }

    public Integer getMomentID() {
        return momentID;
    }

    public void setMomentID(Integer momentID) {
        this.momentID = momentID;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getChildID() {
        return childID;
    }

    public void setChildID(Integer childID) {
        this.childID = childID;
    }

    public Integer getFamilyID() {
        return familyID;
    }

    public void setFamilyID(Integer familyID) {
        this.familyID = familyID;
    }

    public PrivacyAccess getPrivacyAccess() {
        // Enum.valueOf throws NullPointerException if privacyAccess is unset, and
        // IllegalArgumentException if it names no PrivacyAccess constant.
        return PrivacyAccess.valueOf(privacyAccess);
    }

    public void setPrivacyAccess(String privacyAccess) {
        this.privacyAccess = privacyAccess;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public CommentModel getLastComment() {
        return lastComment;
    }

    public void setLastComment(CommentModel lastComment) {
        this.lastComment = lastComment;
    }
}
