/*
 * Tests the child challenge screen end to end with Robolectric, using the server and helpers from
 * AppTestBase. Each test first calls signUpWithChild, which sets the child field that challenge()
 * and intent() read. Snapshots are uploaded directly through the media interactor. The screen is
 * opened with the extras the main screen uses, and the tests wait until it has its challenge
 * model. Started screens are followed by building an activity from the next started intent. Their
 * results go back to the main screen through receiveResult, and the first tab's title shows that
 * it reloaded.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_media.ChildChallengeFullScreenMediaActivity;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_progress.ChildChallengeProgressFragment;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_result.ChildChallengeResultFragment;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera.ChildChallengeMediaPreviewFragment;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera.ChildChallengeMediaUploadActivity;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_tutorial.ChildChallengeTutorialActivity;
import com.braribex.mytot.interactor.local.storage.LocalMediaInteractor;
import com.braribex.mytot.interactor.web.ChildChallengeInteractor;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.ChildChallengeModel;
import com.braribex.mytot.model.ChildModel;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The child challenge: tutorial, camera and upload, progress pager, full-screen snapshot, result. */
public class ChildChallengeMainActivityTest extends AppTestBase {

    /**
     * Child created by signUpWithChild for the current test; it is null until then, so intent()
     * and challenge() must run after it.
     */
    private ChildModel child;

    /**
     * Signs up a parent and creates a daughter twenty months old on the server, keeping the child
     * the interactor returns.
     */
    private void signUpWithChild(String email) {
        signUp(email, "secret1");
        ChildModel model = new ChildModel("Ann", "FEMALE", LocalDate.now().minusMonths(20), "MOM");
        child = (ChildModel) await(l -> new ChildInteractor().createNewChild(app, model, l));
    }
    /**
     * Asks the server for the child's challenge, so a test can check stored media counts apart
     * from what the open screen holds.
     */
    private ChildChallengeModel challenge() {
        return (ChildChallengeModel) await(l -> new ChildChallengeInteractor<>(app).getChildChallengeByChild(child.getId(), l));
    }

    /** The intent that MainActivity.openChildChallengeScreen starts the screen with. */
    private Intent intent(boolean resultScreen) {
        // The extra keys and the boolean choose between the progress page and the result page when
        // the screen starts.
        return new Intent(app, ChildChallengeMainActivity.class).putExtra("child_key", child)
                .putExtra("child_challenge_result_screen_key", resultScreen);
    }

    /** Opens the screen as MainActivity.openChildChallengeScreen does, and waits for the challenge. */
    private ActivityController<ChildChallengeMainActivity> start(boolean resultScreen) {
        // setup() takes the activity through create, start and resume. The fetch of the challenge
        // finishes later, so the test waits until the model is set.
        ActivityController<ChildChallengeMainActivity> controller =
                Robolectric.buildActivity(ChildChallengeMainActivity.class, intent(resultScreen)).setup();
        idleUntil(() -> controller.get().getChildChallengeModel() != null);
        // Runs the main-looper tasks queued when the challenge arrived, such as fragment commits
        // and tab title updates, before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ChildChallengeMainActivity open(boolean resultScreen) {
        return start(resultScreen).get();
    }

    /**
     * Measures and lays out the whole window at 720 by 1280 pixels. Views that are only placed or
     * sized by layout, such as toolbar action views, can then be found and clicked.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The toolbar's text action shows light on the dark bar. */
    private static void assertLightAction(Activity activity, int item) {
        layOut(activity);
        // Luminance runs from 0 for black to 1 for white, so anything above 0.5 counts as light
        // text.
        assertTrue(Color.luminance(((TextView) activity.findViewById(item)).getCurrentTextColor()) > 0.5f);
    }

    /**
     * The first tab's title carries the snapshot count, for example "Snapshots (1)". Tests poll it
     * to see that the screen has reloaded.
     */
    private static String tabTitle(ChildChallengeMainActivity main) {
        return ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString();
    }

    private void uploadSnapshot(ChildChallengeModel challenge) throws Exception {
        // Writes an 8 by 8 JPEG into the cache folder, then posts it under the resource header
        // name to the challenge's media server site.
        File photo = new File(app.getCacheDir(), "snapshot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        RequestParams params = new RequestParams();
        params.put(app.getString(R.string.media_file_header), photo);
        awaitUpload(l -> new MediaInteractor<>(app).uploadChildChallengeMediaFile(challenge.getId(),
                challenge.getMediaServerSite(), params, l));
    }

    @Test
    public void theFirstStartShowsTheTutorialThenASnapshotIsTakenAndUploaded() {
        // With no snapshots yet, the first open starts the tutorial. Whatever result the tutorial
        // returns, the main screen shows the progress page with a count of 0.
        signUpWithChild("challenge-first@example.com");
        ChildChallengeMainActivity main = open(false);
        assertLightAction(main, R.id.action_help);
        Intent tutorialIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChildChallengeTutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        ChildChallengeTutorialActivity tutorial = Robolectric.buildActivity(ChildChallengeTutorialActivity.class, tutorialIntent).setup().get();
        View start = tutorial.findViewById(R.id.start_challenge_btn);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(tutorial.isFinishing());
        // The result is handed back as RESULT_CANCELED, yet the progress fragment must still show
        // afterwards.
        shadowOf(main).receiveResult(tutorialIntent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChildChallengeProgressFragment);
        assertEquals("Snapshots (0)", tabTitle(main));

        layOut(main);
        main.findViewById(R.id.add_snapshot_btn).performClick();
        Intent cameraIntent = shadowOf(main).getNextStartedActivity();
        ChildChallengeMediaUploadActivity upload = Robolectric.buildActivity(ChildChallengeMediaUploadActivity.class, cameraIntent).setup().get();
        layOut(upload);
        View capture = upload.findViewById(R.id.capture_button);
        // The capture button is pressed with a raw ACTION_DOWN and ACTION_UP pair at (10, 10),
        // both stamped with the same time, sent through dispatchTouchEvent.
        long now = SystemClock.uptimeMillis();
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The capture finishes asynchronously, so the test waits for the preview fragment before
        // checking the photo.
        idleUntil(() -> upload.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChildChallengeMediaPreviewFragment);
        ImageView preview = upload.findViewById(R.id.photo);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getDrawable());
        assertLightAction(upload, R.id.action_upload);

        // The upload activity finishes with RESULT_OK only after the server holds the file, which
        // the server's media count of 1 confirms.
        shadowOf(upload).clickMenuItem(R.id.action_upload);
        idleUntil(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals(1, challenge().getMediaIDs().size());

        // Passing RESULT_OK back makes the main screen reload, and the first tab then reads
        // "Snapshots (1)".
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        idleUntil(() -> tabTitle(main).equals("Snapshots (1)"));
    }

    @Test
    public void aSnapshotOpensFullScreenAndIsDeleted() throws Exception {
        signUpWithChild("challenge-delete@example.com");
        uploadSnapshot(challenge());
        ChildChallengeMainActivity main = open(false);
        // A challenge that already has a snapshot opens without starting the tutorial.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        layOut(main);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The adapter holds one page more than there are snapshots: 1 snapshot gives 2 pages,
        // matching the 1 + 10 in the paging test.
        assertEquals(2, pager.getAdapter().getCount());
        main.findViewById(R.id.snapshot).performClick();
        Intent fullScreenIntent = shadowOf(main).getNextStartedActivity();
        ChildChallengeFullScreenMediaActivity fullScreen =
                Robolectric.buildActivity(ChildChallengeFullScreenMediaActivity.class, fullScreenIntent).setup().get();
        assertTrue(((TextView) fullScreen.findViewById(R.id.snapshot_date)).getText().length() > 0);

        fullScreen.findViewById(R.id.snapshot_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(fullScreen::isFinishing);
        // After the delete is confirmed, the full-screen activity finishes with result code 11.
        // The same code is given to the main screen below to make it reload with a count of 0.
        assertEquals(11, shadowOf(fullScreen).getResultCode());
        assertEquals(0, challenge().getMediaIDs().size());

        shadowOf(main).receiveResult(fullScreenIntent, 11, null);
        idleUntil(() -> tabTitle(main).equals("Snapshots (0)"));
    }

    @Test
    public void aRecreatedScreenAndAFailedFetchShowTheKeptChallenge() throws Exception {
        signUpWithChild("challenge-kept@example.com");
        uploadSnapshot(challenge());
        // The first open fetches the challenge with one snapshot; the screen keeps it for the
        // later opens in this test.
        ActivityController<ChildChallengeMainActivity> controller = start(false);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Snapshots (1)", tabTitle(controller.get()));
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChildChallengeProgressFragment);
        // After the recreation, the count and the progress page come back, and the loading bar
        // stays hidden.
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.progress_bar).getVisibility());

        // On the Result tab a recreation keeps its page and marks its tab; Snapshots switches back.
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChildChallengeResultFragment);
        // The recreated screen is back on the Result page, and the Result tab is the selected one.
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChildChallengeProgressFragment);
        // The first screen is paused and stopped before another instance of the same activity is
        // built.
        controller.pause().stop();

        // Turned before the server answered (nothing idles the looper until then): the kept one stays.
        ActivityController<ChildChallengeMainActivity> unanswered =
                Robolectric.buildActivity(ChildChallengeMainActivity.class, intent(false)).create().start().resume();
        unanswered.recreate();
        assertEquals("Snapshots (1)", tabTitle(unanswered.get()));
        unanswered.pause().stop();
        // Deleting the child on the server makes the next fetch of its challenge fail. open()
        // still returns, because the kept model is set and the screen shows that challenge with
        // the loading bar hidden.
        await(l -> new ChildInteractor().deleteChild(app, child.getId(), l));
        ChildChallengeMainActivity main = open(false);
        assertEquals("Snapshots (1)", tabTitle(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void theResultIsDownloadedShownAndSharedThroughTheFileProvider() throws Exception {
        signUpWithChild("challenge-result@example.com");
        ChildChallengeModel challenge = challenge();
        // Three snapshots are uploaded to the same challenge before the result page is opened.
        for (int i = 0; i < 3; i++) {
            uploadSnapshot(challenge);
        }
        ActivityController<ChildChallengeMainActivity> controller = start(true);
        ChildChallengeMainActivity main = controller.get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChildChallengeResultFragment);
        idleUntil(() -> main.findViewById(R.id.challenge_result_layout).getVisibility() == View.VISIBLE);
        // The downloaded result is stored locally under a file derived from the challenge's result
        // URL, and it must not be empty.
        File saved = new LocalMediaInteractor(app).getChildChallengeResultFile(main.getChildChallengeModel().getResultUrl());
        assertTrue(saved.length() > 0);

        main.findViewById(R.id.challenge_share_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the file provider whose path ends in the saved file's
        // name, so the share sends the downloaded result.
        assertEquals("com.codepath.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(saved.getName()));

        // The kept challenge without its saved result, and the download fails: the info shows.
        controller.pause().stop();
        // Removing the saved file forces a new download, and deleting the child makes that
        // download fail, so the info layout must appear.
        assertTrue(saved.delete());
        await(l -> new ChildInteractor().deleteChild(app, child.getId(), l));
        ChildChallengeMainActivity offline = open(true);
        idleUntil(() -> offline.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void thePagerLoadsTheSnapshotsBeyondTheFirstBatchOnAPageChange() throws Exception {
        signUpWithChild("challenge-pages@example.com");
        ChildChallengeModel challenge = challenge();
        // Eleven snapshots are one more than the first batch of ten the pager loads.
        for (int i = 0; i < 11; i++) {
            uploadSnapshot(challenge);
        }
        ChildChallengeMainActivity main = open(false);
        layOut(main);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The adapter starts with one extra page plus the first ten snapshots.
        assertEquals(1 + 10, pager.getAdapter().getCount());
        // Moving to page 1 makes the screen load the snapshots after the first batch, until the
        // adapter holds all 11 plus the extra page.
        pager.setCurrentItem(1);
        idleUntil(() -> pager.getAdapter().getCount() == 1 + 11);
        // The model's media IDs, in order, must equal the server's list, so the second batch was
        // appended without gaps or duplicates.
        assertEquals(challenge().getMediaIDs(), new ArrayList<>(main.getChildChallengeModel().getChildChallengeMediaModels()
                .stream().map(m -> m.getId()).collect(java.util.stream.Collectors.toList())));
        // The position text reads "11/11" here, with all eleven snapshots loaded.
        assertEquals("11/11", ((TextView) main.findViewById(R.id.current_media_pos_text)).getText().toString());
    }
}
