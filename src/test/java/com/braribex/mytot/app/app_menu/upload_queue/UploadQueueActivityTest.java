/*
 * Exercises the upload queue screen end to end: media chosen in the gallery, or rows written
 * straight into its media_upload table, are prepared, uploaded and shown with per-item states. The
 * helpers read the queue's adapter directly. idleUntilAll waits for an exact item count with every
 * item in one state, and queueRow forces a layout so a row's buttons can be tapped. confirm checks
 * that the confirm item is enabled and returns the MainActivity intent it starts. giftStorage
 * calls the server's operator endpoint to change the account's storage, which the tests use to
 * force failures and then let retries succeed.
 */
package com.braribex.mytot.app.app_menu.upload_queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.UploadTestBase;
import com.braribex.mytot.app.app_menu.upload_queue.adapter.UploadQueueAdapter;
import com.braribex.mytot.app.app_menu.upload_queue.adapter.UploadQueueMediaItem;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.GridMediaFeedFragment;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.interactor.web.MomentInteractor;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.utils.MomentType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The upload queue: compress, upload, states, retry, cancel, confirm. */
public class UploadQueueActivityTest extends UploadTestBase {

    private static UploadQueueAdapter adapter(UploadQueueActivity queue) {
        return (UploadQueueAdapter) ((RecyclerView) queue.findViewById(R.id.recycler_view)).getAdapter();
    }

    private static void idleUntilAll(UploadQueueActivity queue, int count, MediaUploadState state) {
        // The count check matters because allMatch is true on an empty list, so without it the
        // wait would end before any item is shown.
        idleUntil(() -> adapter(queue).getItemCount() == count && adapter(queue).getCurrentItems().stream()
                .allMatch(item -> ((UploadQueueMediaItem) item).getUploadState() == state));
    }

    private static View queueRow(UploadQueueActivity queue, int position) {
        RecyclerView list = queue.findViewById(R.id.recycler_view);
        // Rows get holders only after a measure and layout pass, so both happen at a fixed
        // 1080x1920 size first. Otherwise the holder lookup could return null and the itemView
        // access would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Confirms as the user does once it is enabled, and gives the main screen's intent. */
    private static Intent confirm(UploadQueueActivity queue) {
        // The confirm item's enabled state is updated through main-looper work, so the looper is
        // drained before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) queue.findViewById(R.id.toolbar_menu)).getMenu().findItem(R.id.action_confirm).isEnabled());
        shadowOf(queue).clickMenuItem(R.id.action_confirm);
        Intent main = shadowOf(queue).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** The operators' path: a storage gift (a negative one takes storage back). */
    private void giftStorage(long size) throws Exception {
        // The server account is addressed by the user's email. A negative size shrinks its storage
        // by that amount.
        http("POST", "/operator/notify", "{\"username\":\"" + email
                + "\",\"notificationType\":\"GIFT_STORAGE\",\"storageSize\":" + size + "}");
    }

    @Test
    public void photosAndVideosAreCompressedUploadedAndShowInTheFeedOnConfirm() throws Exception {
        // A fixed time of noon five days back keeps the photo and the video, one minute apart, on
        // the same calendar day, which the by-date moment creation relies on.
        long day = new DateTime().minusDays(5).withTime(12, 0, 0, 0).getMillis();
        addPhoto("big.jpg", day, 640, 480);
        addVideo("clip.mp4", day + 60000, 2048);
        GalleryActivity gallery = openGallery(null, 3);
        row(gallery, 1).findViewById(R.id.media_select_area).performClick();
        row(gallery, 2).findViewById(R.id.media_select_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(gallery).clickMenuItem(R.id.action_next);
        shadowOf(Looper.getMainLooper()).idle();
        // By-date creation, parent privacy and then create together start the queue with both
        // files.
        gallery.findViewById(R.id.moment_by_date_btn).performClick();
        gallery.findViewById(R.id.parent_privacy_btn).performClick();
        gallery.findViewById(R.id.create_moment_btn).performClick();

        UploadQueueActivity queue = next(gallery, UploadQueueActivity.class);
        idleUntilAll(queue, 2, MediaUploadState.UPLOAD_COMPLETE);
        Intent main = confirm(queue);
        // On confirm after new-moment creation, the intent asks the main screen to open the moment
        // feed for the child.
        assertEquals(MainActivity.MainActivityOnStartAction.OPEN_MOMENT_FEED,
                main.getSerializableExtra("main_activity_on_start_action_key"));
        assertEquals(child.getId(), ((ChildModel) main.getSerializableExtra("child_key")).getId());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The feed fragment and its adapter are filled asynchronously, so the wait accepts only a
        // grid feed with at least one item.
        idleUntil(() -> {
            Fragment feed = home.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
            RecyclerView list = feed instanceof GridMediaFeedFragment ? feed.getView().findViewById(R.id.recycler_view) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });

        // Back in the gallery, both show as uploaded.
        GalleryActivity again = openGallery(null, 3);
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.uploaded_media_icon).getVisibility());
        assertEquals(View.VISIBLE, row(again, 2).findViewById(R.id.uploaded_media_icon).getVisibility());

        // By date: the server puts both into the moment of that day.
        List<MomentModel> moments = moments();
        assertEquals(1, moments.size());
        List<MediaModel> media = moments.get(0).getMediaModels();
        assertEquals(2, media.size());
        MediaModel photo = media.stream().filter(m -> m.getMediaType().name().equals("PHOTO")).findFirst().get();
        assertEquals("PARENT", photo.getPrivacyAccess().name());
        // The server holds the photo compressed at quality 90 and its thumbnail at quality 30.
        byte[] stored = http("GET", "/photo/" + photo.getId(), null);
        byte[] thumbnail = http("GET", "/thumbnail/" + photo.getId(), null);
        // The stored photo keeps the source's 640-pixel width, so it was compressed without
        // resizing.
        assertEquals(640, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        // The thumbnail, saved at the lower quality, must be less than half the size of the stored
        // photo.
        assertTrue(thumbnail.length * 2 < stored.length);
    }

    @Test
    public void anUploadPastTheFreeStorageFailsAndCanBeCancelledOrRetried() throws Exception {
        MomentModel moment = await(l -> new MomentInteractor(app).createMoment(MomentType.FILE, "Beach", child.getId(), l));
        // Reads the starting storage from the stub.initialStorage system property, with a default
        // of 5,000,000,000 bytes, so that gifting its negative leaves the account no free space.
        long storage = Long.getLong("stub.initialStorage", 5_000_000_000L);
        giftStorage(-storage);
        long day = new DateTime().minusDays(2).getMillis();
        addPhoto("first.jpg", day);
        addPhoto("second.jpg", day + 1000);
        GalleryActivity gallery = openGallery(moment.getId(), 3);
        row(gallery, 1).findViewById(R.id.media_select_area).performClick();
        row(gallery, 2).findViewById(R.id.media_select_area).performClick();
        // Uploading into an existing moment asks for privacy in a dialog rather than on the
        // gallery screen.
        shadowOf(gallery).clickMenuItem(R.id.action_upload);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.family_privacy_btn).performClick();
        privacy.findViewById(R.id.positive_btn).performClick();

        UploadQueueActivity queue = next(gallery, UploadQueueActivity.class);
        // With no storage, both uploads end in FAIL, and the reason is shown in a toast.
        idleUntilAll(queue, 2, MediaUploadState.FAIL);
        assertEquals("There is not enough free storage.", ShadowToast.getTextOfLatestToast());

        // Cancelling the second row removes it from the queue, while the first stays failed for
        // the retry.
        queueRow(queue, 1).findViewById(R.id.cancel_upload_btn).performClick();
        idleUntil(() -> adapter(queue).getItemCount() == 1);
        // The storage is given back only after the failure, so the retry of the remaining row
        // succeeds.
        giftStorage(storage);
        queueRow(queue, 0).findViewById(R.id.repeat_upload_btn).performClick();
        idleUntilAll(queue, 1, MediaUploadState.UPLOAD_COMPLETE);

        List<MediaModel> media = moments().get(0).getMediaModels();
        assertEquals(1, media.size());
        assertEquals("FAMILY", media.get(0).getPrivacyAccess().name());
        // After the cancel and the completed retry, the local queue table holds exactly one row.
        assertEquals(1, new MyTotDbHelper(app).getReadableDatabase().rawQuery("SELECT * FROM media_upload", null)
                .getCount());
    }

    /** A file queued in an earlier session: a row of the queue's table in the given state. */
    private void queued(File file, int mediaType, String state) {
        // The columns mirror the queue's table, so the screen picks this row up as if it had been
        // queued earlier. The media type is stored as given.
        ContentValues row = new ContentValues();
        row.put("user_id", app.getUserCacheData().getId());
        row.put("media_server_site", child.getMediaServerUrl());
        row.put("media_type", mediaType);
        row.put("filename", file.getName());
        // The url column holds the local file path, which the queue reads the file from.
        row.put("url", file.getPath());
        row.put("date_taken", new DateTime().minusDays(1).getMillis());
        row.put("video_duration", 0);
        row.put("child_id", child.getId());
        row.put("privacy", "PARENT");
        row.put("upload_id", 1);
        row.put("upload_state", state);
        new MyTotDbHelper(app).getWritableDatabase().insert("media_upload", null, row);
    }

    @Test
    public void openedFromTheAppMenuConfirmAfterAnUploadOpensTheMainScreen() throws Exception {
        // A photo queued in an earlier session, still waiting.
        File photo = new File(app.getCacheDir(), "left.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        queued(photo, 1, "WAIT");

        // As MainActivity.openUploadQueueScreen opens it: no extras.
        UploadQueueActivity queue = Robolectric.buildActivity(UploadQueueActivity.class,
                new Intent(app, UploadQueueActivity.class)).setup().get();
        idleUntilAll(queue, 1, MediaUploadState.UPLOAD_COMPLETE);
        // Opened without extras, the screen's confirm starts the main screen with no on-start
        // action.
        assertEquals(null, confirm(queue).getSerializableExtra("main_activity_on_start_action_key"));
        assertEquals(1, moments().get(0).getMediaModels().size());
    }

    @Test
    public void aFailedVideoRestartedWhileTheScreenIsLeftIsUploadedOnce() throws Exception {
        // A video that failed in an earlier session, its file named with no dot.
        File video = new File(app.getCacheDir(), "clip");
        // The 2048 zero bytes are enough for the queue to upload the file. The name has no
        // extension.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        queued(video, 3, "FAIL");
        // The preparations wait until the test runs them.
        List<Runnable> preparations = new ArrayList<>();
        // Background tasks go into this list instead of running, so the video's preparation stays
        // in PREPARE until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(preparations::add);

        ActivityController<UploadQueueActivity> screen = Robolectric.buildActivity(UploadQueueActivity.class,
                new Intent(app, UploadQueueActivity.class)).setup();
        UploadQueueActivity queue = screen.get();
        // On open, the failed row is restarted and moves to PREPARE.
        idleUntilAll(queue, 1, MediaUploadState.PREPARE);
        // The item object is kept so the reload after resume can be detected by identity.
        AbstractFlexibleItem restarted = adapter(queue).getItem(0);
        // Left and back while the video is still being prepared: the queue is read again.
        screen.pause().stop().start().resume();
        // Resuming reads the queue again, which replaces the adapter's item.
        idleUntil(() -> adapter(queue).getItem(0) != restarted);
        // Still only one queued task: the reload did not start a second preparation of the video.
        assertEquals(1, preparations.size());

        // Running the held task lets the upload go ahead, and the server then holds the video
        // exactly once.
        preparations.get(0).run();
        idleUntilAll(queue, 1, MediaUploadState.UPLOAD_COMPLETE);
        List<MediaModel> media = moments().get(0).getMediaModels();
        assertEquals(1, media.size());
        assertEquals("VIDEO", media.get(0).getMediaType().name());
    }

    @Test
    public void openedWithNoCachedUserItLeavesForTheWelcomeScreenBeforeReadingTheQueue() {
        app.updateUserCacheData(null);
        UploadQueueActivity queue = Robolectric.buildActivity(UploadQueueActivity.class,
                new Intent(app, UploadQueueActivity.class)).create().get();
        assertTrue(queue.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(queue).getNextStartedActivity().getComponent().getClassName());
    }
}
