/*
 * Checks MyTotDbHelper's local cache with raw SQL reads: the child table replaced as a whole and
 * row by row, a moment with its media written twice without duplicates and then deleted, and
 * clearDatabase emptying the child and request-time tables. names() lists children in _id order
 * and count() counts rows, so each step is checked on its own.
 */
package com.braribex.mytot.interactor.local.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.media.NoteModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local caches: children and moments written, replaced, deleted and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyTotDbHelperTest {
    private final MyTotDbHelper helper = new MyTotDbHelper(RuntimeEnvironment.getApplication());

    /**
     * All fields other than id and name are fixed, so rows differ only in those two.
     */
    private static ChildModel child(int id, String name) {
        return new ChildModel(id, name, "FEMALE", new LocalDate(2021, 3, 4), 7, "MOM", true, 2, 1, 0,
                "http://localhost/a.png", "http://localhost/media");
    }

    /**
     * Joins names in _id order with a trailing ';', e.g. "Mia;Leon;"; an empty table gives "".
     */
    private String names() {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT name FROM child ORDER BY _id", null)) {
            StringBuilder names = new StringBuilder();
            while (c.moveToNext()) {
                names.append(c.getString(0)).append(';');
            }
            return names.toString();
        }
    }

    private long count(String table) {
        return android.database.DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
    }

    @Test
    public void childrenAreReplacedAsAWholeAndOneByOne() {
        // The reset writes ids 1 and 2; the update then changes only row 2, found by its id.
        helper.resetChildrenData(new ArrayList<>(Arrays.asList(child(1, "Mia"), child(2, "Leo"))));
        helper.updateChildData(child(2, "Leon"));
        assertEquals("Mia;Leon;", names());
        // Stored forms: the birthday as ISO text "2021-03-04" and the true admin flag as 1.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT gender, birthday, admin, user_family_relation FROM child WHERE _id = 1", null)) {
            c.moveToFirst();
            assertEquals("FEMALE", c.getString(0));
            assertEquals("2021-03-04", c.getString(1));
            assertEquals(1, c.getInt(2));
            assertEquals("MOM", c.getString(3));
        }
        // A second reset drops both earlier rows rather than adding to them.
        helper.resetChildrenData(new ArrayList<>(Arrays.asList(child(3, "Ava"))));
        assertEquals("Ava;", names());
    }

    @Test
    public void momentsKeepTheirMediaUntilDeletedOrCleared() {
        MomentModel moment = new MomentModel(10, 1, "Park");
        NoteModel note = new NoteModel(100, new DateTime(2024, 5, 1, 10, 0), "FAMILY", 0, "first steps");
        moment.setMediaModels(new ArrayList<MediaModel>(Arrays.asList(note)));
        // The same moment is written twice yet one moment row remains, so the write replaces by
        // id.
        helper.updateChildMomentsData(new ArrayList<>(Arrays.asList(moment)), 1);
        helper.updateChildMomentsData(new ArrayList<>(Arrays.asList(moment)), 1);
        assertEquals(1, count(MyTotContract.Moment.TABLE_NAME));
        // The note's media row is tied to moment 10 and keeps its text and the NOTE type.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT note_text, media_type FROM media WHERE moment_id = 10", null)) {
            c.moveToFirst();
            assertEquals("first steps", c.getString(0));
            assertEquals("NOTE", c.getString(1));
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting the moment also removes its media rows, leaving the media table empty.
        helper.deleteMomentData(db, moment);
        assertEquals(0, count(MyTotContract.Media.TABLE_NAME));

        helper.resetChildrenData(new ArrayList<>(Arrays.asList(child(1, "Mia"))));
        // A child and a request-time row are put in place so clearDatabase has rows to remove in
        // both tables.
        helper.updateMomentDataRequestTimeData(child(1, "Mia"), new DateTime());
        helper.clearDatabase(db);
        assertEquals(0, count(MyTotContract.Child.TABLE_NAME));
        assertEquals(0, count(MyTotContract.MomentDataRequestTime.TABLE_NAME));
    }
}
