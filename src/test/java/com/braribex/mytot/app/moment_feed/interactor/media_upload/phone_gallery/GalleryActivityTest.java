/*
 * Tests GalleryActivity with photos and videos added through UploadTestBase at chosen times. They
 * show in a grid of day sections, newest first, and row() from the base reads its rows. Selecting
 * items enables next. The settings fragment creates a captioned moment, writes one media_upload
 * row per item to the local database and starts UploadQueueActivity. Other tests cover the count
 * and size limits, choosing a whole day, the media observer across a stop and restart, and the
 * hand-over to MainActivity without a saved user.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.UploadTestBase;
import com.braribex.mytot.app.app_menu.upload_queue.UploadQueueActivity;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.full_screen_view.GalleryFullScreenFragment;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.upload_settings.GalleryUploadSettingsFragment;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.model.MomentModel;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Picking from the phone gallery and choosing the upload settings. */
public class GalleryActivityTest extends UploadTestBase {

    /**
     * Idles first so a pending menu update has run before the enabled state is read.
     */
    private static boolean nextEnabled(GalleryActivity gallery) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((Toolbar) gallery.findViewById(R.id.toolbar_menu)).getMenu().findItem(R.id.action_next).isEnabled();
    }

    @Test
    public void pickedMediaGoIntoANewCaptionedMomentAndTheQueue() throws Exception {
        // Fixed at 10:00, so yesterday's photo and the clip an hour later fall on the same day.
        DateTime today = new DateTime().withTime(10, 0, 0, 0);
        addPhoto("older.jpg", today.minusDays(1).getMillis());
        addVideo("clip.mp4", today.minusDays(1).plusHours(1).getMillis(), 3000);
        addPhoto("newest.jpg", today.getMillis());
        GalleryActivity gallery = openGallery(null, 5);

        // Newest day first, each day under its date header.
        assertEquals(today.toString("d MMMM yyyy"), ((TextView) row(gallery, 0).findViewById(R.id.date)).getText());
        assertEquals(today.minusDays(1).toString("d MMMM yyyy"),
                ((TextView) row(gallery, 2).findViewById(R.id.date)).getText());
        // Row 3 is the clip, the newer of yesterday's two items, and shows its duration text.
        assertEquals("01:05", ((TextView) row(gallery, 3).findViewById(R.id.video_duration_text)).getText());
        assertFalse("nothing selected yet", nextEnabled(gallery));

        // The full-screen preview opens on a tap and back returns to the grid.
        row(gallery, 1).findViewById(R.id.media).performClick();
        idleUntil(() -> gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof GalleryFullScreenFragment);
        gallery.onBackPressed();
        idleUntil(() -> gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_place) == null);

        // A video opens with its controls shown, as the bar above it is.
        row(gallery, 3).findViewById(R.id.media).performClick();
        idleUntil(() -> gallery.findViewById(R.id.view_pager) != null);
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        // Pager pages are tagged with their position, so the test waits for page 0 to exist before
        // checking the player.
        idleUntil(() -> pager.findViewWithTag(0) != null);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.media_control_panel).getVisibility());
        assertTrue(((PlayerView) pager.findViewWithTag(0).findViewById(R.id.video)).isControllerVisible());
        gallery.onBackPressed();
        idleUntil(() -> gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_place) == null);

        // Selects today's photo and yesterday's clip, leaving older.jpg out.
        row(gallery, 1).findViewById(R.id.media_select_area).performClick();
        row(gallery, 3).findViewById(R.id.media_select_area).performClick();
        assertTrue(nextEnabled(gallery));

        shadowOf(gallery).clickMenuItem(R.id.action_next);
        idleUntil(() -> gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof GalleryUploadSettingsFragment);
        ((TextView) gallery.findViewById(R.id.moment_caption_edit_text)).setText("First steps");
        gallery.findViewById(R.id.family_privacy_btn).performClick();
        gallery.findViewById(R.id.create_moment_btn).performClick();

        Intent[] queue = new Intent[1];
        idleUntil(() -> (queue[0] = shadowOf(gallery).getNextStartedActivity()) != null);
        assertEquals(UploadQueueActivity.class.getName(), queue[0].getComponent().getClassName());
        // The queue screen is told that a new upload was just added.
        assertTrue(queue[0].getBooleanExtra("new_media_upload_key", false));

        List<MomentModel> moments = moments();
        assertEquals(1, moments.size());
        assertEquals("First steps", moments.get(0).getCaption());
        // Rows come back ordered by filename, so clip.mp4 comes before newest.jpg. Both rows point
        // at the new moment, with FAMILY privacy and WAIT state.
        try (Cursor rows = new MyTotDbHelper(app).getReadableDatabase().rawQuery(
                "SELECT filename, moment_id, privacy, upload_state, media_type FROM media_upload"
                        + " WHERE child_id = ? ORDER BY filename", new String[]{String.valueOf(child.getId())})) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals("clip.mp4", rows.getString(0));
            assertEquals((int) moments.get(0).getId(), rows.getInt(1));
            assertEquals("FAMILY", rows.getString(2));
            assertEquals("WAIT", rows.getString(3));
            assertEquals(3, rows.getInt(4));
            rows.moveToNext();
            assertEquals("newest.jpg", rows.getString(0));
        }
    }

    @Test
    public void selectionsPastTheCountOrSizeLimitAreRefused() throws Exception {
        // Thirty-one photos one second apart fill one day. The huge video is 48 hours later, so it
        // forms the newest section.
        long day = new DateTime().minusDays(3).withTime(9, 0, 0, 0).getMillis();
        for (int i = 0; i < 31; i++) {
            addPhoto("many" + i + ".jpg", day + i * 1000);
        }
        addVideo("huge.mp4", day + 3600_000L * 48, 101_000_000L);
        GalleryActivity gallery = openGallery(null, 34);

        // The huge video sits in the newest day's section, before the 31 photos.
        row(gallery, 1).findViewById(R.id.media_select_area).performClick();
        // A video of 101,000,000 bytes is over the 100 MB limit, so a toast shows and nothing is
        // selected.
        assertEquals("Videos larger than 100 MB cannot be uploaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gallery.getAdapter().getSelectedItemCount());

        // Row 2 is the photos' day header. Choosing the whole day would take 31 files, over the
        // 30-file limit, so the whole choice is refused.
        row(gallery, 2).findViewById(R.id.selected_icon_background).performClick();
        assertEquals("You can choose up to 30 files at once.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gallery.getAdapter().getSelectedItemCount());
        assertNull(gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_place));
        assertFalse(nextEnabled(gallery));
    }

    @Test
    public void aDayChosenAgainAfterOneOfItsItemsWasDroppedIsChosenWhole() throws Exception {
        long day = new DateTime().minusDays(2).withTime(9, 0, 0, 0).getMillis();
        for (int i = 0; i < 16; i++) {
            addPhoto("day" + i + ".jpg", day + i * 1000);
        }
        GalleryActivity gallery = openGallery(null, 17);

        // Choosing the day header takes all 16 photos, and a tap on row 1 drops one, leaving 15.
        // Choosing the day again selects all 16 instead of clearing the section.
        row(gallery, 0).findViewById(R.id.selected_icon_background).performClick();
        row(gallery, 1).findViewById(R.id.media_select_area).performClick();
        assertEquals(15, gallery.getAdapter().getSelectedItemCount());
        row(gallery, 0).findViewById(R.id.selected_icon_background).performClick();
        assertEquals(16, gallery.getAdapter().getSelectedItemCount());
    }

    @Test
    public void aReturnKeepsOneMediaObserverAndWithoutASessionTheScreenHandsOverToMain() {
        // The intent comes from an opened gallery, and the observer count is read before a second
        // screen is built.
        Intent intent = openGallery(null, 0).getIntent();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        int observers = resolver.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        gallery.pause().stop().restart().resume();
        // After a stop and a restart there is only one more image observer than before, so
        // returning does not register a second one. Destroying the screen removes it again.
        assertEquals(observers + 1, resolver.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        gallery.pause().stop().destroy();
        assertEquals(observers, resolver.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());

        // With no saved user it starts MainActivity and closes before its views are used.
        app.updateUserCacheData(null);
        ActivityController<GalleryActivity> signedOut = Robolectric.buildActivity(GalleryActivity.class, intent).create();
        assertTrue(signedOut.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(signedOut.get()).getNextStartedActivity().getComponent().getClassName());
        signedOut.destroy();
    }
}
