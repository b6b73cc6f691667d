/*
 * Exercises the child's grid feed: the order of age groups, captions and items, and the photo,
 * video and note counts. It also covers stable item ids across a reload, a tap that lands
 * mid-reload, reopening and rotation, deleting a moment and clearing gallery upload marks. Every
 * test starts from a fresh parent with a child whose moments are built on the stub server through
 * the test base. Most tests then open the feed and read its cells through the grid's adapter or
 * the texts of the feed's view.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.moment_feed.MomentFeedTestBase;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.GridMediaFeedAdapter;
import com.braribex.mytot.helper.ChildAgeConverter;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.model.media.PhotoModel;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The child's moment feed: moments from the server and the local database, in age groups. */
public class GridMediaFeedFragmentTest extends MomentFeedTestBase {

    @Test
    public void theFeedShowsTheMomentsNewestFirstWithAgeHeadersCaptionsAndCounts() throws Exception {
        newParentWithChild("feed-show@example.com");
        DateTime early = DateTime.now().minusMonths(9);
        // The older moment has a caption, a photo and a note nine months back; the newer one has
        // no caption and only a video.
        int older = createMoment("First steps");
        uploadFile(older, false, early);
        uploadNote(older, "She walked!", early);
        uploadFile(createMoment(""), true, DateTime.now());

        GridMediaFeedFragment feed = openFeedFromChooser();

        String shown = texts(feed.getView());
        String nowAge = ChildAgeConverter.dateToFeedChildAge(app, child.getBirthday(), DateTime.now());
        String earlyAge = ChildAgeConverter.dateToFeedChildAge(app, child.getBirthday(), early);
        // The newer age header comes before the older one, and each moment's caption follows its
        // own header.
        assertTrue(shown, shown.indexOf(nowAge) < shown.indexOf(earlyAge));
        assertTrue(shown, shown.indexOf(earlyAge) < shown.indexOf("First steps"));
        assertTrue(shown, shown.contains("She walked!"));
        assertEquals("1", ((TextView) feed.getView().findViewById(R.id.photo_count_text)).getText().toString());
        assertEquals("1", ((TextView) feed.getView().findViewById(R.id.video_count_text)).getText().toString());
        assertEquals("1", ((TextView) feed.getView().findViewById(R.id.note_count_text)).getText().toString());
        // Two age headers, two descriptions (the empty caption still gets a row) and three items
        // make 7 cells.
        assertEquals(7, grid(feed).getAdapter().getItemCount());
    }

    @Test
    public void aReloadedFeedKeepsTheStableIdsOfItsItemsAndIgnoresATapBeforeItsLayout() throws Exception {
        newParentWithChild("feed-ids@example.com");
        int moment = createMoment("Zoo");
        uploadFile(moment, false, DateTime.now().minusDays(1));
        uploadFile(moment, true, DateTime.now());
        uploadNote(createMoment("Lion"), "Roar", DateTime.now().minusMonths(3));
        GridMediaFeedFragment feed = openFeed();
        GridMediaFeedAdapter adapter = (GridMediaFeedAdapter) grid(feed).getAdapter();
        // The first item object is kept so the loop below can tell when the reload has swapped in
        // new items.
        Object firstItem = adapter.getItem(0);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItemId(i));
        }
        View photo = null;
        // Keeps the last thumbnail cell; the view is held past the reload so the tap can hit an
        // old cell.
        for (int i = 0; i < grid(feed).getChildCount(); i++) {
            if (grid(feed).getChildAt(i).findViewById(R.id.media_thumbnail) != null) {
                photo = grid(feed).getChildAt(i).findViewById(R.id.media_thumbnail);
            }
        }

        // A finished upload reloads the feed, which builds new items for the same moments. A tap
        // that comes after the new items and before the grid lays them out finds no cell position.
        feed.onActivityResult(9, 12, null);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks one at a time and stops as soon as item 0 is a new object, before
        // the layout pass runs; when idle it sleeps so work off the main thread can post its
        // result, for at most 10 seconds.
        while (adapter.getItem(0) == firstItem && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        photo.performClick();
        // The tap found no position, so no viewer was started.
        assertNull(shadowOf(feed.getActivity()).getNextStartedActivityForResult());

        idleUntil(() -> feedShown(feed));
        // Seven distinct ids across the two headers, two descriptions and three items.
        assertEquals(7, new HashSet<>(ids).size());
        for (int i = 0; i < ids.size(); i++) {
            // Each position keeps the id it had before the reload.
            assertEquals(adapter.getItem(i).toString(), (long) ids.get(i), adapter.getItemId(i));
        }
    }

    @Test
    public void aReopenedFeedKeepsTheSavedMomentsAndBringsTheNewOnes() {
        newParentWithChild("feed-reload@example.com");
        uploadNote(null, "Saved note", DateTime.now().minusDays(2));
        openFeed();

        uploadNote(null, "New note", DateTime.now());
        String shown = texts(openFeed().getView());

        // The reopened feed adds the new note and places it above the saved one.
        assertTrue(shown, shown.indexOf("New note") >= 0 && shown.indexOf("New note") < shown.indexOf("Saved note"));
    }

    @Test
    public void aFeedRecreatedAfterARotationShowsItsMomentsAgain() {
        newParentWithChild("feed-rotate@example.com");
        uploadNote(null, "Still here", DateTime.now());
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_MOMENT_FEED)
                .putExtra("child_key", child);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Header, description and note: 3 cells once the feed is shown.
        idleUntil(() -> shownFeed(main) != null && grid(shownFeed(main)).getAdapter().getItemCount() == 3);

        main.recreate();

        idleUntil(() -> shownFeed(main) != null && grid(shownFeed(main)).getAdapter().getItemCount() == 3);
        assertTrue(texts(shownFeed(main).getView()).contains("Still here"));
    }

    /**
     * Null until the fragment in place is the grid feed and is shown, so idleUntil can poll it
     * through the recreation.
     */
    private static GridMediaFeedFragment shownFeed(ActivityController<MainActivity> main) {
        Fragment fragment = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        return fragment instanceof GridMediaFeedFragment && feedShown((GridMediaFeedFragment) fragment)
                ? (GridMediaFeedFragment) fragment : null;
    }

    @Test
    public void aDeletedMomentLeavesTheServerTheFeedAndTheLocalDatabase() throws Exception {
        newParentWithChild("feed-delete@example.com");
        uploadNote(createMoment("Kept"), "kept note", DateTime.now().minusDays(1));
        int gone = createMoment("Gone");
        uploadNote(gone, "gone note", DateTime.now());
        GridMediaFeedFragment feed = openFeed();

        pickMomentMenuItem(feed, "Gone", R.string.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The feed is reloaded without the deleted moment's caption.
        idleUntil(() -> feedShown(feed) && !texts(feed.getView()).contains("Gone"));

        assertTrue(texts(feed.getView()).contains("kept note"));
        assertFalse(request(app.getString(R.string.base_url_release) + "/moment/data/" + child.getId(), "{}").contains("gone note"));
        // The local database has no media rows left for the deleted moment's id.
        Cursor rows = new MyTotDbHelper(app).getReadableDatabase().rawQuery("SELECT * FROM media WHERE moment_id = ?",
                new String[]{String.valueOf(gone)});
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void deletedPhotosLeaveTheGallerysUploadMarks() {
        newParentWithChild("feed-upload-marks@example.com");
        GridMediaFeedFragment feed = openFeed();
        // The phone gallery marks the photo as uploaded, as the upload queue leaves it.
        SQLiteDatabase database = markUploaded("pic.jpg");
        PhotoModel photo = new PhotoModel(1, DateTime.now(), "FAMILY", 0);
        // The original name must match the file name that markUploaded used for the row to be
        // found.
        photo.setOriginalName("pic.jpg");

        // Called directly, without any server delete, to test only the clearing of the upload
        // table.
        feed.deleteFromUploadMediaDB(new ArrayList<>(List.of(photo)));

        Cursor rows = database.rawQuery("SELECT * FROM media_upload", null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void aFeedLongerThanAPageIsLoadedWhole() {
        newParentWithChild("moment-pages@example.com");
        for (int i = 0; i < 21; i++) {
            uploadNote(null, "note " + i, DateTime.now().minusMinutes(i));
        }
        // One age header, then a description and a note per moment.
        assertEquals(43, grid(openFeed()).getAdapter().getItemCount());
    }

    @Test
    public void aChildWithoutMomentsShowsTheEmptyFeedInfo() {
        newParentWithChild("feed-empty@example.com");
        GridMediaFeedFragment feed = openFeed();
        // With no moments the info layout is visible and shows some text.
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.info_layout).getVisibility());
        assertFalse(texts(feed.getView()).isEmpty());
    }
}
