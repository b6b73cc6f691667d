/*
 * Edits a note's text from the viewer's settings and checks that the apply action stays disabled
 * for the unchanged or emptied text. It also checks that saving closes the editor, updates the
 * note's page and reaches the server. The viewer is opened from the feed on the child's single
 * note. The editor fragment is read back from the viewer's fragment place.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view.note_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.MomentFeedTestBase;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;

import org.joda.time.DateTime;
import org.junit.Test;

/** A note edited from the viewer's settings. */
public class NoteEditFragmentTest extends MomentFeedTestBase {

    @Test
    public void anEditedNoteIsSavedOnTheServerAndShownAndAnEmptyOneCannotBeSaved() throws Exception {
        newParentWithChild("note-edit@example.com");
        uploadNote(null, "First word", DateTime.now());
        FullScreenMediaFeedActivity viewer = openViewer(openFeed(), R.id.note_text, 0);

        pickSetting(viewer, R.string.media_setting_edit_note_text);
        // Commits the fragment transaction so the editor can be looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditFragment edit = (NoteEditFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        EditText text = edit.getView().findViewById(R.id.note_text);
        Menu menu = ((Toolbar) edit.getView().findViewById(R.id.toolbar_menu)).getMenu();
        assertEquals("First word", text.getText().toString());
        // Apply is disabled while the text still equals the saved note.
        assertFalse(menu.findItem(R.id.action_apply).isEnabled());

        text.setText("");
        // Text watchers post their update, so the looper is idled before the menu state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty note cannot be saved.
        assertFalse(menu.findItem(R.id.action_apply).isEnabled());
        text.setText("First words: mama");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.action_apply).isEnabled());
        // Runs the apply item as a tap on it would.
        menu.performIdentifierAction(R.id.action_apply, 0);
        // The editor closes only after the save finishes.
        idleUntil(() -> viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_place) == null);

        // The note is the only item, so its page is tagged 0.
        TextView shown = ((ViewPager) viewer.findViewById(R.id.view_pager)).findViewWithTag(0).findViewById(R.id.note_text);
        assertEquals("First words: mama", shown.getText().toString());
        assertTrue(request(app.getString(R.string.base_url_release) + "/moment/data/" + child.getId(), "{}")
                .contains("First words: mama"));
    }
}
