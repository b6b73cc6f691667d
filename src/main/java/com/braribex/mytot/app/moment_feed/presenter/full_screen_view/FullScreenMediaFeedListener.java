/*
 * Callback for a note being edited from the full-screen media view.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view;

import com.braribex.mytot.model.media.NoteModel;

public interface FullScreenMediaFeedListener {
    void onNoteEdit(NoteModel note);
}
