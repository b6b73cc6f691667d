/*
 * Checks the comment screen that the viewer opens over itself. It covers listing and adding
 * comments and the count that goes back to the viewer and the feed. It also covers paging to older
 * comments after the viewer's count went stale and a delayed page request that fires after the
 * screen is closed. Comments are put on the stub server through CommentInteractor before the
 * viewer opens. The helpers read the single note's id from the server's data and collect the
 * listed comment texts from the adapter.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.MomentFeedTestBase;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments.adapter.CommentAdapter;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments.adapter.CommentItem;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.GridMediaFeedFragment;
import com.braribex.mytot.interactor.web.CommentInteractor;
import com.braribex.mytot.model.CommentModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

/** The comments of a media item, opened from the viewer's comment panel. */
public class CommentsFragmentTest extends MomentFeedTestBase {

    @Test
    public void theCommentsAreListedANewOneIsAddedAndTheCountFollows() throws Exception {
        // The note has no moment, so the feed shows an age header, a description and the note:
        // three cells.
        newParentWithChild("comments@example.com");
        uploadNote(null, "Bath time", DateTime.now());
        GridMediaFeedFragment feed = openFeed();
        int noteId = noteId();
        // await blocks until the interactor calls its listener l, so the comment exists before the
        // viewer loads.
        await(l -> new CommentInteractor().addComment(app, new CommentModel(noteId, "So cute"), l));
        FullScreenMediaFeedActivity viewer = openViewer(feed, R.id.note_text, 0);

        viewer.findViewById(R.id.comments_panel).performClick();
        // Runs the fragment transaction so the comments fragment is in place before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        CommentsFragment comments = (CommentsFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        RecyclerView list = comments.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("So cute", ((TextView) list.getChildAt(0).findViewById(R.id.comment_text)).getText().toString());

        TextView submit = comments.getView().findViewById(R.id.submit_comment_btn);
        // Submit is disabled while the input is empty.
        assertFalse(submit.isEnabled());
        ((EditText) comments.getView().findViewById(R.id.comment_input_field)).setText("Splash!");
        assertTrue(submit.isEnabled());
        submit.performClick();
        idleUntil(() -> list.getChildCount() == 2);

        comments.getView().findViewById(R.id.close_btn).performClick();
        idleUntil(() -> viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_place) == null);
        // After the new comment the viewer's panel shows the count of all comments, 2, instead of
        // the write prompt.
        assertEquals(app.getString(R.string.show_all_comments_text, 2), ((TextView) viewer.findViewById(R.id.comment_text)).getText().toString());
        viewer.onBackPressed();
        shadowOf(feed.getActivity()).receiveResult(viewerIntent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // The note is the third grid cell (index 2), and its comment count must reach "2" once the
        // viewer's result is handed back.
        idleUntil(() -> feedShown(feed) && grid(feed).getChildCount() == 3
                && "2".equals(((TextView) grid(feed).getChildAt(2).findViewById(R.id.comment_text)).getText().toString()));
    }

    @Test
    public void olderPagesLoadInFullAfterAStaleCountAndANewComment() throws Exception {
        newParentWithChild("comment-pages@example.com");
        uploadNote(null, "Bath time", DateTime.now());
        GridMediaFeedFragment feed = openFeed();
        int noteId = noteId();
        // The feed was loaded before these comments, so the viewer's count of them is stale (0).
        addComments(noteId, 25);
        FullScreenMediaFeedActivity viewer = openViewer(feed, R.id.note_text, 0);
        viewer.findViewById(R.id.comments_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentsFragment comments = (CommentsFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        RecyclerView list = comments.getView().findViewById(R.id.recycler_view);
        // The first page holds at least 20 of the 25 comments, so older ones remain to be fetched.
        idleUntil(() -> list.getAdapter().getItemCount() >= 20);
        ((EditText) comments.getView().findViewById(R.id.comment_input_field)).setText("Splash!");
        comments.getView().findViewById(R.id.submit_comment_btn).performClick();
        // The progress bar hides once the new comment is saved and listed.
        idleUntil(() -> comments.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        // Scrolling to the oldest comment shown asks for the next page a second later.
        idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Idling 1100 ms moves the clock past the one-second delay before the next page is
            // asked for; the loop repeats until all 26 texts are in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            return commentTexts(list).size() >= 26;
        });
        // Newest first: the new comment, then comment 24 down to comment 0; this exact list shows
        // that no comment is repeated or skipped across pages.
        List<String> expected = new ArrayList<>(List.of("Splash!"));
        for (int i = 24; i >= 0; i--) {
            expected.add("comment " + i);
        }
        assertEquals(expected, commentTexts(list));
    }

    @Test
    public void commentsClosedWhileTheNextPageWaitsLeaveTheViewerWorking() throws Exception {
        newParentWithChild("comment-close@example.com");
        uploadNote(null, "Bath time", DateTime.now());
        int noteId = noteId();
        // 21 comments give one full first page of 20 and one comment left for a second page.
        addComments(noteId, 21);
        FullScreenMediaFeedActivity viewer = openViewer(openFeed(), R.id.note_text, 0);
        viewer.findViewById(R.id.comments_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentsFragment comments = (CommentsFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        RecyclerView list = comments.getView().findViewById(R.id.recycler_view);
        // Waits for the full first page of 20, which leaves exactly one older comment on the
        // server.
        idleUntil(() -> commentTexts(list).size() == 20);

        // The older page is asked for a second after the list is scrolled to its end; the user closes the comments first.
        list.scrollToPosition(19);
        // Lets the scroll register, which schedules the delayed page request.
        shadowOf(Looper.getMainLooper()).idle();
        comments.getView().findViewById(R.id.close_btn).performClick();
        // Runs the delayed request after the fragment is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        // The viewer got its comment panel back and did not crash, so the late page did nothing
        // harmful.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.comments_panel).getVisibility());
    }

    /** The id of the child's one note, as the server lists it. */
    private int noteId() throws Exception {
        // Keeps the first id number in the mediaModels array of the server's answer; this works
        // only while the child has one item.
        return Integer.parseInt(request(app.getString(R.string.base_url_release) + "/moment/data/" + child.getId(), "{}")
                .replaceAll(".*\"mediaModels\":\\[\\{\"id\":(\\d+).*", "$1"));
    }

    /** Comments "comment 0" to "comment count-1" on the note, oldest first. */
    private void addComments(int noteId, int count) {
        // Each comment is awaited before the next, so the server gets them in order and comment 0
        // is the oldest.
        for (int i = 0; i < count; i++) {
            // Copied into a variable per turn so the lambda can capture it.
            String text = "comment " + i;
            await(l -> new CommentInteractor().addComment(app, new CommentModel(noteId, text), l));
        }
    }

    /**
     * Reads what the adapter holds, not what is on screen, so comments scrolled out of view still
     * count.
     */
    private static List<String> commentTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (Object item : ((CommentAdapter) list.getAdapter()).getCurrentItems()) {
            // The adapter mixes other kinds of rows with comments; only CommentItem rows give a
            // text.
            if (item instanceof CommentItem) {
                texts.add(((CommentItem) item).getCommentModel().getText());
            }
        }
        return texts;
    }
}
