/*
 * Tests the note flow on NoteActivity. writeNote opens the screen with the extras the moment feed
 * uses, types the text and presses next. upload presses apply and waits until MainActivity is
 * started to open the feed, with a saved toast. Stored results are read back with moments() from
 * UploadTestBase. child, token and server also come from that base.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.UploadTestBase;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.interactor.web.MomentInteractor;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.utils.MomentType;

import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a note and uploading it with its date and privacy. */
public class NoteActivityTest extends UploadTestBase {

    /** Opens the note screen as the moment feed does, types the text and goes on if it may. */
    private NoteActivity writeNote(Integer momentId, String text) {
        // A null momentId stores the note as a new moment; an existing ID adds the note to that
        // moment.
        Intent intent = new Intent(app, NoteActivity.class)
                .putExtra("media_upload_reason_key", MediaUploadReason.MOMENT_FEED)
                .putExtra("current_moment_id_key", momentId)
                .putExtra("child_key", child);
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        ((TextView) note.findViewById(R.id.note_text)).setText(text);
        // Next only moves to the settings fragment when the note has text. For an empty note it
        // stays on NoteFragment with the item disabled.
        shadowOf(note).clickMenuItem(R.id.action_next);
        shadowOf(Looper.getMainLooper()).idle();
        return note;
    }

    private static Fragment shown(NoteActivity note) {
        return note.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    private static void upload(NoteActivity note) {
        note.findViewById(R.id.apply_btn).performClick();
        // A one-element array lets the polling lambda keep the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] main = new Intent[1];
        idleUntil(() -> (main[0] = shadowOf(note).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals(MainActivity.MainActivityOnStartAction.OPEN_MOMENT_FEED,
                main[0].getSerializableExtra("main_activity_on_start_action_key"));
        assertEquals("The note has been saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoteIsStoredWithItsDateAndPrivacyAndTheFeedOpens() {
        NoteActivity empty = writeNote(null, "");
        MenuItem next = ((Toolbar) empty.findViewById(R.id.toolbar_menu)).getMenu().findItem(R.id.action_next);
        assertFalse("an empty note cannot go on", next.isEnabled());
        // The empty note stays on the writing fragment.
        assertTrue(shown(empty) instanceof NoteFragment);

        NoteActivity note = writeNote(null, "Said mama");
        assertTrue(shown(note) instanceof NoteUploadSettingsFragment);
        note.findViewById(R.id.input_moment_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the picked date is 3 March
        // 2024, as the expected LocalDate(2024, 3, 3) shows.
        picker.updateDate(2024, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date field shows the picked date formatted with the app's note date format string.
        assertEquals(new LocalDate(2024, 3, 3).toString(note.getString(R.string.moment_note_date_format)),
                ((TextView) note.findViewById(R.id.input_moment_date)).getText().toString());
        note.findViewById(R.id.family_privacy_btn).performClick();
        upload(note);

        List<MomentModel> moments = moments();
        assertEquals(1, moments.size());
        // The note is the first media of the one moment on the server.
        NoteModel stored = (NoteModel) moments.get(0).getMediaModels().get(0);
        assertEquals("Said mama", stored.getNoteText());
        assertEquals(new LocalDate(2024, 3, 3), stored.getCreationDate().toLocalDate());
        // The date and privacy picked on the settings page are stored with the note.
        assertEquals("FAMILY", stored.getPrivacyAccess().name());
    }

    @Test
    public void aNoteAddedToAMomentGoesIntoThatMoment() {
        MomentModel moment = await(l -> new MomentInteractor(app).createMoment(MomentType.FILE, "Park", child.getId(), l));
        // The note goes into the moment created just before it, so there is still only one moment
        // on the server.
        upload(writeNote(moment.getId(), "Swings"));

        List<MomentModel> moments = moments();
        assertEquals(1, moments.size());
        assertEquals("Swings", ((NoteModel) moments.get(0).getMediaModels().get(0)).getNoteText());
        // No privacy was picked in this test, and the stored note has PARENT privacy.
        assertEquals("PARENT", moments.get(0).getMediaModels().get(0).getPrivacyAccess().name());
    }

    @Test
    public void afterAFailedUploadApplySendsTheNoteAgain() {
        MomentModel moment = await(l -> new MomentInteractor(app).createMoment(MomentType.FILE, "Gone", child.getId(), l));
        NoteActivity note = writeNote(moment.getId(), "Lost");
        // The target moment is deleted on the server before apply is pressed, so this upload
        // cannot add the note to it.
        server("/moment/delete/" + moment.getId(), token, "{}");
        note.findViewById(R.id.apply_btn).performClick();
        Dialog failed = ShadowDialog.getLatestDialog();
        // The dialog shown by the first apply closes once that attempt ends.
        idleUntil(() -> !failed.isShowing());

        note.findViewById(R.id.apply_btn).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A second apply opens a new dialog that is showing, so the note is sent again rather than
        // the press being ignored.
        assertNotSame(failed, again);
        assertTrue(again.isShowing());
        idleUntil(() -> !again.isShowing());
    }
}
