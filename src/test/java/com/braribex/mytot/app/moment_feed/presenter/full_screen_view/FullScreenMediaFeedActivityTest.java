/*
 * Drives the full-screen viewer the way a user does, from opening it off the feed to paging,
 * editing, deleting and sharing, and checks what the screen, the stub server, the gallery's upload
 * table and the feed show afterwards. Each test builds its own parent, child and moment through
 * the test base. It then opens the grid feed and taps a cell to start the viewer. The field keeps
 * that feed so a test can hand the viewer's result back to it after the viewer closes.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.MomentFeedTestBase;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.GridMediaFeedFragment;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The full-screen viewer opened from the feed: its pages and the settings of the shown item. */
public class FullScreenMediaFeedActivityTest extends MomentFeedTestBase {
    /**
     * Set by openPhoto and read later by the delete test, which passes the viewer's result back to
     * this feed's activity.
     */
    private GridMediaFeedFragment feed;

    /** A moment with a photo, a note and a video (the grid shows them newest first); the photo opened. */
    private FullScreenMediaFeedActivity openPhoto(String email) throws Exception {
        // The three items are two days, one day and zero days old, so in the newest-first order
        // the video is at 0, the note at 1 and the photo at 2.
        newParentWithChild(email);
        int moment = createMoment("Zoo");
        uploadFile(moment, false, DateTime.now().minusDays(2));
        uploadNote(moment, "Saw a lion", DateTime.now().minusDays(1));
        uploadFile(moment, true, DateTime.now());
        feed = openFeed();
        return openViewer(feed, R.id.media_thumbnail, 1);
    }

    /**
     * Reads a view of the viewer as a plain string; throws if the id is missing or is not a
     * TextView.
     */
    private static String text(FullScreenMediaFeedActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /**
     * The server's data for the child's moments, which shows what was really saved rather than
     * what the screen shows.
     */
    private String momentData() throws Exception {
        return request(app.getString(R.string.base_url_release) + "/moment/data/" + child.getId(), "{}");
    }

    @Test
    public void theViewerOpensOnTheTappedPhotoAndSwipesToTheNoteAndThePlayingVideo() throws Exception {
        FullScreenMediaFeedActivity viewer = openPhoto("viewer@example.com");
        ViewPager pager = viewer.findViewById(R.id.view_pager);

        // Pages keep the grid's newest-first order, so the tapped photo, the oldest item, is page
        // 2.
        assertEquals(2, pager.getCurrentItem());
        // The toolbar shows the photo's own date two days back, in the same "5 January 2026" style
        // the edit test expects.
        assertEquals(DateTimeFormat.forPattern("d MMMM yyyy").print(DateTime.now().minusDays(2)), text(viewer, R.id.toolbar_date_title));
        assertEquals("Family", text(viewer, R.id.privacy_name));
        // With no comments yet the comment panel shows the prompt to write one.
        assertEquals(app.getString(R.string.write_something_text), text(viewer, R.id.comment_text));
        // Each page is tagged with its position, so findViewWithTag(2) finds the photo's page.
        ImageView photo = pager.findViewWithTag(2).findViewById(R.id.media);
        idleUntil(() -> photo.getDrawable() != null);
        // A drawable that is not the error image shows the photo's bytes loaded.
        assertTrue(shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.pandas_media_error);

        pager.setCurrentItem(1);
        assertEquals("Saw a lion", ((TextView) pager.findViewWithTag(1).findViewById(R.id.note_text)).getText().toString());

        pager.setCurrentItem(0);
        // The video page holds a live player once it is shown.
        Player player = ((PlayerView) pager.findViewWithTag(0).findViewById(R.id.video)).getPlayer();
        assertNotNull(player);
        // The player's own thread waits on the clock, which moves only as the main looper is idled for a time.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return player.getPlayerError() != null || player.getPlaybackState() == Player.STATE_READY;
        });
        // The stub's video bytes are no real MP4: reaching the parser shows the server gave them to the player.
        ExoPlaybackException error = player.getPlayerError();
        // The test passes if the player got ready or failed only in the parser; any other error,
        // such as a network failure, fails it and prints the error.
        assertTrue(String.valueOf(error), error == null || error.getSourceException() instanceof UnrecognizedInputFormatException);
    }

    @Test
    public void thePhotosNewPrivacyAndDateAreSavedAndShown() throws Exception {
        FullScreenMediaFeedActivity viewer = openPhoto("viewer-edit@example.com");

        // Opens the privacy dialog, chooses the widest setting and confirms it; the label changes
        // only once the save is done.
        viewer.findViewById(R.id.privacy_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.all_privacy_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        idleUntil(() -> "Family and friends".equals(text(viewer, R.id.privacy_name)));

        pickSetting(viewer, R.string.media_setting_edit_date_text);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 0 is January and the date is 5 January 2026.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "5 January 2026".equals(text(viewer, R.id.toolbar_date_title)));

        String data = momentData();
        // The server stores "Family and friends" as FAMILY_FRIEND and keeps the new date at day
        // precision followed by a time part.
        assertTrue(data, data.contains("\"privacyAccess\":\"FAMILY_FRIEND\"") && data.contains("2026-01-05T"));
    }

    @Test
    public void aDeletedPhotoLeavesTheViewerTheServerAndTheFeed() throws Exception {
        FullScreenMediaFeedActivity viewer = openPhoto("viewer-delete@example.com");
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The phone gallery marks the photo as uploaded, as the upload queue leaves it.
        SQLiteDatabase database = markUploaded("pic.jpg");

        pickSetting(viewer, R.string.media_setting_delete_text);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pager drops from three pages to two once the server has deleted the photo.
        idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.media_deleted_text), ShadowToast.getTextOfLatestToast());
        // The note and the video are still there; only the photo is gone from the moment's data.
        assertFalse(momentData().contains("PHOTO"));
        // Deleting the photo also removes the gallery's upload mark that markUploaded made.
        assertEquals(0, database.rawQuery("SELECT * FROM media_upload", null).getCount());

        viewer.onBackPressed();
        // Robolectric does not return a finished activity's result by itself, so the viewer's
        // result code and data are handed to the feed by hand.
        shadowOf(feed.getActivity()).receiveResult(viewerIntent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // Before the delete the feed had an age header, the caption and three items, which is 5
        // cells; the reload brings it to 4.
        idleUntil(() -> feedShown(feed) && grid(feed).getAdapter().getItemCount() == 4);
    }

    @Test
    public void shareSendsTheShownPhoto() throws Exception {
        FullScreenMediaFeedActivity viewer = openPhoto("viewer-share@example.com");
        View page = ((ViewPager) viewer.findViewById(R.id.view_pager)).findViewWithTag(2);
        ImageView photo = page.findViewById(R.id.media);
        idleUntil(() -> photo.getDrawable() != null);

        // FileProvider keeps the folders it read first for the whole JVM, while Robolectric gives
        // each test its own: forget those of an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is read through reflection with a null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        pickSetting(viewer, R.string.media_setting_share_text);
        // Share goes through a chooser, which wraps the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Since Android 7 only a content: URI may leave the app; the receiving app reads it through the provider.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Registers the FileProvider under the URI's authority with its manifest meta-data so the
        // content resolver below can open the stream.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(stream.getAuthority(), PackageManager.GET_META_DATA));
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream));
        // The shared image has the size of the photo's page, not of the uploaded file.
        assertEquals(page.getWidth(), image.getWidth());
        assertEquals(page.getHeight(), image.getHeight());
    }

    @Test
    public void withoutAStoredTokenTheViewerSendsTheUserToTheWelcomeScreen() throws Exception {
        newParentWithChild("viewer-signed-out@example.com");
        uploadNote(null, "Bath time", DateTime.now());
        GridMediaFeedFragment feed = openFeed();
        app.getSharedPreferences(app.getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE).edit()
                .remove(app.getString(R.string.preferences_access_token)).commit();

        FullScreenMediaFeedActivity viewer = openViewer(feed, R.id.note_text, 0);

        // The viewer checks for the access token when it opens, so removing the token after the
        // feed loaded is enough to end the viewer at once.
        assertTrue(viewer.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }
}
