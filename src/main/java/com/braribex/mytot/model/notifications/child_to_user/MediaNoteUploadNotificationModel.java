/*
 * Represents a note uploaded for a child. The parent builds the child, and this class adds a
 * NoteModel whose only value read from JSON is note_text.
 */
package com.braribex.mytot.model.notifications.child_to_user;

import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.media.NoteModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaNoteUploadNotificationModel extends ChildToUserNotificationModel implements Serializable {
    private NoteModel noteModel;

    public MediaNoteUploadNotificationModel(Integer id, String notificationType, DateTime creationTime, ChildModel child,
                                            NoteModel noteModel, Boolean read) {
        super(id, notificationType, creationTime, child, read);
        this.noteModel = noteModel;
    }

    public MediaNoteUploadNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        try {
            // The note is created before the key check, so an object without note_text still
            // yields a non-null note with no text. A failing getString prints its trace and keeps
            // that empty note.
            this.noteModel = new NoteModel();
            if (notificationInfo.has("note_text"))
                noteModel.setNoteText(notificationInfo.getString("note_text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public NoteModel getNoteModel() {
        return noteModel;
    }

    public void setNoteModel(NoteModel noteModel) {
        this.noteModel = noteModel;
    }
}
