/*
 * Media item whose content is a text note, adding a noteText string to the inherited MediaModel
 * fields.
 */
package com.braribex.mytot.model.media;

import com.braribex.mytot.model.utils.MediaType;

import java.io.Serializable;

import org.joda.time.DateTime;

public class NoteModel extends MediaModel implements Serializable {
    private String noteText;

    public NoteModel() {
    }

    /**
     * Passes through MediaModel's moment-keyed constructor, so mediaType stays null here; only the
     * id-keyed constructor below sets MediaType.NOTE along with the id and comment count.
     */
    public NoteModel(Integer momentID, String noteText, DateTime creationDate, Integer childID, String privacyAccess) {
        super(momentID, creationDate, childID, privacyAccess);
        this.noteText = noteText;
    }

    public NoteModel(Integer id, DateTime creationDate, String privacyAccess, Integer commentsCount, String noteText) {
        super(id, MediaType.NOTE, creationDate, privacyAccess, commentsCount);
        this.noteText = noteText;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }
}
