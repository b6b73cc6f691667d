/*
 * Robolectric tests of the child milestone feed, reached through MainActivity start actions.
 * signUpWithChild creates a ten-month-old child on the stub server and keeps it in the child
 * field. startFeed passes a start action in the intent and waits until the fragment has hidden its
 * progress bar. card() lays the list out and finds a card by its title. milestone() reads the
 * server's view of each milestone, which lets a test check what a tap in the UI changed.
 * uploadPhoto uses the child field, so signUpWithChild must run first in every test that uploads.
 */
package com.braribex.mytot.app.child_milestone_feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedAdapter;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedItem;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.note.NoteActivity;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.note.NoteFragment;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.notification_feed.grid_view.NotificationFeedFragment;
import com.braribex.mytot.helper.ChildMilestoneAgeConverter;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.ChildMilestoneInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.ChildMilestoneListModel;
import com.braribex.mytot.model.ChildMilestoneModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.utils.ChildMilestoneState;
import com.braribex.mytot.model.utils.MediaType;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;


import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The child milestone feed: offers, decline, milestone moments with a note or a photo, finished milestones. */
public class ChildMilestoneFeedFragmentTest extends AppTestBase {

    /** A child of ten months is offered "First tooth" and "First steps" (photos) and "First word" (a note). */
    private ChildModel child;

    /**
     * The model returned by the server replaces the local one, so the child has the id and media
     * server URL that the server gave it.
     */
    private void signUpWithChild(String email) {
        signUp(email, "secret1");
        ChildModel model = new ChildModel("Tom", "MALE", LocalDate.now().minusMonths(10), "DAD");
        child = (ChildModel) await(l -> new ChildInteractor().createNewChild(app, model, l));
    }
    private ChildMilestoneModel milestone(String name) {
        // Returns the first milestone of that name among all of the user's milestones, or null
        // when the server lists none; the tests use null to detect a deleted milestone.
        ChildMilestoneListModel list = (ChildMilestoneListModel) await(l -> new ChildMilestoneInteractor<>(app).getMilestonesByUser(l));
        return list.getChildMilestoneModels().stream().filter(m -> m.getMilestoneName().equals(name)).findFirst().orElse(null);
    }

    private MainActivity openFeed(MainActivity.MainActivityOnStartAction action) {
        return startFeed(action).get();
    }

    /**
     * The action goes in the "main_activity_on_start_action_key" extra, which MainActivity reads
     * when it starts.
     */
    private ActivityController<MainActivity> startFeed(MainActivity.MainActivityOnStartAction action) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("main_activity_on_start_action_key", action);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // Waits until the fragment exists, has a view, and its progress bar is no longer visible,
        // which is when its load has answered.
        idleUntil(() -> feed(main) != null && feed(main).getView() != null
                && feed(main).getView().findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return controller;
    }

    private ChildMilestoneFeedFragment feed(MainActivity main) {
        // The cast means that a different fragment in fragment_place throws instead of waiting.
        return (ChildMilestoneFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    /** The card that shows the given name, after the list is laid out. */
    private View card(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Measures and lays the list out at 720 by 4000 pixels so the RecyclerView binds its cards
        // without a real window; only cards within that height are searched, and null means no
        // laid-out card has the title.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.child_milestone_name_text);
            if (title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void showFinished(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartActionOpensTheOffersAndADeclinedOfferLeavesThem() {
        signUpWithChild("milestone-offers@example.com");
        // Ten months of age brings the three offers checked next.
        ActivityController<MainActivity> controller = startFeed(MainActivity.MainActivityOnStartAction.OPEN_CHILD_MILESTONE_FEED);
        MainActivity main = controller.get();
        assertNotNull(card(main, "First tooth"));
        assertNotNull(card(main, "First word"));
        assertNotNull(card(main, "First steps"));

        card(main, "First tooth").findViewById(R.id.decline_child_challenge_btn).performClick();
        // Waiting also for "First word" keeps an empty or not yet bound list from passing as a
        // finished decline.
        idleUntil(() -> card(main, "First tooth") == null && card(main, "First word") != null);
        assertEquals(ChildMilestoneState.DECLINE, milestone("First tooth").getMilestoneState());

        // With nothing finished, the finished tab shows the info view and its text.
        showFinished(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_layout).getVisibility());
        assertEquals(app.getString(R.string.no_finished_child_milestones_info_text),
                ((TextView) main.findViewById(R.id.info_text)).getText().toString());

        // A recreated screen shows the offers kept when it stopped.
        controller.recreate();
        // After recreate, idling lets the new fragment restore its state; the declined offer stays
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(card(controller.get(), "First word"));
        assertNull(card(controller.get(), "First tooth"));
    }

    @Test
    public void aNoteOfferGetsItsMomentAndTheNoteFinishesIt() {
        signUpWithChild("milestone-note@example.com");
        MainActivity main = openFeed(MainActivity.MainActivityOnStartAction.OPEN_CHILD_MILESTONE_FEED);
        // A note offer opens NoteActivity instead of the gallery.
        card(main, "First word").findViewById(R.id.upload_media_btn).performClick();

        NoteActivity note = next(main, NoteActivity.class);
        // The milestone has a moment once the tap has gone through, and its id is passed to the
        // note screen as "current_moment_id_key".
        int momentId = milestone("First word").getMomentModel().getId();
        assertEquals(momentId, note.getIntent().getIntExtra("current_moment_id_key", -1));
        ((EditText) note.findViewById(R.id.note_text)).setText("Mama");
        ((NoteFragment) note.getSupportFragmentManager().findFragmentById(R.id.fragment_place)).openNoteUploadSettings();
        // The apply button exists only after the upload settings have opened, so the test waits
        // for it.
        idleUntil(() -> note.findViewById(R.id.apply_btn) != null);
        note.findViewById(R.id.apply_btn).performClick();
        // Applying the note starts MainActivity again with the milestone feed action, so the user
        // comes back to the feed.
        idleUntil(() -> shadowOf(note).peekNextStartedActivity() != null);
        Intent back = shadowOf(note).getNextStartedActivity();
        assertEquals(MainActivity.MainActivityOnStartAction.OPEN_CHILD_MILESTONE_FEED,
                back.getSerializableExtra("main_activity_on_start_action_key"));
        ChildMilestoneModel done = milestone("First word");
        // The milestone is DONE and keeps the same moment, so the note was attached to that
        // moment.
        assertEquals(ChildMilestoneState.DONE, done.getMilestoneState());
        assertEquals(momentId, (int) done.getMomentModel().getId());

        MainActivity again = openFeed(MainActivity.MainActivityOnStartAction.OPEN_CHILD_FINISHED_MILESTONE_FEED);
        // A finished milestone is no longer offered; on the finished tab its card is titled with
        // the note text in quotes.
        assertNull(card(again, "First word"));
        showFinished(again);
        assertNotNull(card(again, "\"Mama\""));

        // Its note is edited in the full-screen viewer, which shows the milestone's moment.
        feed(again).onEditNoteClick(done);
        // The viewer opens on the milestone's moment alone, one page.
        FullScreenMediaFeedActivity fullScreen = next(again, FullScreenMediaFeedActivity.class);
        assertEquals(1, ((ViewPager) fullScreen.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void aPhotoOfferOpensTheGalleryOnItsMomentAndTheFinishedMilestoneOpensFullScreenAndIsDeleted()
            throws Exception {
        signUpWithChild("milestone-photo@example.com");
        MainActivity main = openFeed(MainActivity.MainActivityOnStartAction.OPEN_CHILD_MILESTONE_FEED);
        card(main, "First steps").findViewById(R.id.upload_media_btn).performClick();
        // The gallery is started after the tap has been handled, so the test polls for it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The reason and the moment id tell the gallery that the upload belongs to this
        // milestone's moment.
        assertEquals(MediaUploadReason.CHILD_MILESTONE, gallery.getSerializableExtra("media_upload_reason_key"));
        int momentId = gallery.getIntExtra("current_moment_id_key", -1);
        assertEquals((int) milestone("First steps").getMomentModel().getId(), momentId);

        // The upload queue then posts the photo to that moment.
        uploadPhoto(momentId);
        // Uploading to the moment marks the milestone DONE on the server without any further call.
        assertEquals(ChildMilestoneState.DONE, milestone("First steps").getMilestoneState());

        // Nothing in the UI reloads after an upload made by the test itself, so the request is
        // issued directly and the test waits for it to finish.
        feed(main).getMilestonesRequest();
        idleUntil(() -> feed(main).getView().findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        showFinished(main);
        View finished = card(main, "\"First steps\"");
        // One photo shows the first thumbnail; the second is INVISIBLE, which keeps its space in
        // the layout, unlike GONE.
        assertEquals(View.VISIBLE, finished.findViewById(R.id.media_thumbnail_1).getVisibility());
        assertEquals(View.INVISIBLE, finished.findViewById(R.id.media_thumbnail_2).getVisibility());

        // Tapping the thumbnail opens the viewer with the one photo.
        finished.findViewById(R.id.media_thumbnail_1).performClick();
        FullScreenMediaFeedActivity fullScreen = next(main, FullScreenMediaFeedActivity.class);
        ViewPager pager = fullScreen.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());

        finished.findViewById(R.id.settings_btn).performClick();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The finished tab has a single card, so item 0 is the milestone to delete; the
        // confirmation's positive button performs the delete.
        feed(main).onDeleteMilestoneClick((ChildMilestoneFeedItem) ((ChildMilestoneFeedAdapter) list.getAdapter()).getItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The milestone is gone on the server, and the empty finished tab shows the info view.
        idleUntil(() -> milestone("First steps") == null);
        idleUntil(() -> main.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theFeedReloadsWhenTheFullScreenViewerReportsAChange() throws Exception {
        signUpWithChild("milestone-reload@example.com");
        // The moment and photo are made directly against the server, so the milestone is already
        // finished when the feed opens.
        int momentId = ((MomentModel) await(l -> new ChildMilestoneInteractor<>(app)
                .createMilestoneMoment(milestone("First tooth").getId(), l))).getId();
        uploadPhoto(momentId);
        MainActivity main = openFeed(MainActivity.MainActivityOnStartAction.OPEN_CHILD_MILESTONE_FEED);
        showFinished(main);
        card(main, "\"First tooth\"").findViewById(R.id.root_layout).performClick();
        Intent fullScreen = shadowOf(main).peekNextStartedActivity();
        assertNotNull(fullScreen);
        // The milestone is deleted behind the feed's back, and the card stays until the feed
        // reloads.
        await(l -> new ChildMilestoneInteractor<>(app).deleteMilestone(milestone("First tooth").getId(), l));

        assertNotNull(card(main, "\"First tooth\""));
        // Delivering a result with code 12 for the viewer's intent makes the feed load again,
        // after which the card is gone.
        shadowOf(main).receiveResult(fullScreen, 12, new Intent());
        idleUntil(() -> card(main, "\"First tooth\"") == null);
    }

    private void uploadPhoto(int momentId) throws Exception {
        // Writes an 8 by 8 JPEG to the cache directory, overwriting the same file on each call.
        File photo = new File(app.getCacheDir(), "milestone.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RequestParams params = new RequestParams();
        params.put(app.getString(R.string.media_file_header), photo);
        // The properties tie the file to this child and moment; child must already be set by
        // signUpWithChild.
        params.put(app.getString(R.string.media_properties_header),
                "{\"childID\":" + child.getId() + ",\"momentID\":" + momentId + ",\"privacyAccess\":\"PARENT\"}");
        awaitUpload(l -> new MediaInteractor<>(app).uploadMediaFile(MediaType.PHOTO, child.getMediaServerUrl(), params, l));
    }

    @Test
    public void openedOverTheNotificationFeedBackReturnsToIt() {
        signUpWithChild("milestone-back@example.com");
        Intent intent = new Intent(app, MainActivity.class).putExtra("main_activity_on_start_action_key",
                MainActivity.MainActivityOnStartAction.OPEN_NOTIFICATION_FEED);
        // Starting on the notification feed puts it in fragment_place before the milestone feed
        // opens over it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.openChildMilestoneFeed();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChildMilestoneFeedFragment);
        // Back leaves the milestone feed and shows the notification feed again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof NotificationFeedFragment);
    }

    @Test
    public void ageRangesReadInMonthsUntilBothEndsReachTwoYears() {
        // One month is written in the singular.
        assertEquals("1 month - 4 months", ChildMilestoneAgeConverter.convertToString(app, 1, 4));
        // 18 to 36 stays in months because the lower end is under 24.
        assertEquals("18 months - 36 months", ChildMilestoneAgeConverter.convertToString(app, 18, 36));
        // With both ends at 24 months or more, 24 reads "2 years" and 30 reads "2 years 6 months".
        assertEquals("2 years - 2 years 6 months", ChildMilestoneAgeConverter.convertToString(app, 24, 30));
    }
}
