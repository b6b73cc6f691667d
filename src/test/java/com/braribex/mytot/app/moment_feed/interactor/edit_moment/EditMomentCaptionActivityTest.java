/*
 * Tests the caption editor opened from a moment's menu in the feed that MomentFeedTestBase builds.
 * The apply action is enabled only for a new, non-empty caption. The test follows the result back
 * into the feed, checks the toolbar title after the feed relays out, and confirms on the server
 * that the caption was saved.
 */
package com.braribex.mytot.app.moment_feed.interactor.edit_moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.MomentFeedTestBase;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.GridMediaFeedFragment;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** A moment's caption edited from the feed's moment menu. */
public class EditMomentCaptionActivityTest extends MomentFeedTestBase {

    @Test
    public void aNewCaptionIsSavedOnTheServerAndShownInTheFeed() throws Exception {
        newParentWithChild("caption@example.com");
        uploadNote(createMoment("Park"), "swings", DateTime.now());
        GridMediaFeedFragment feed = openFeed();

        pickMomentMenuItem(feed, "Park", R.string.menu_edit_caption);
        ShadowActivity main = shadowOf(feed.getActivity());
        // The menu item starts the editor for a result. Its intent is used both to build the
        // editor and, later, to send the editor's result back to the feed.
        Intent started = main.getNextStartedActivityForResult().intent;
        EditMomentCaptionActivity edit = Robolectric.buildActivity(EditMomentCaptionActivity.class, started).setup().get();
        EditText caption = edit.findViewById(R.id.caption_text);
        Menu menu = ((Toolbar) edit.findViewById(R.id.toolbar_menu)).getMenu();
        assertEquals("Park", caption.getText().toString());
        // Apply starts disabled while the caption is still the moment's own "Park".
        assertFalse(menu.findItem(R.id.action_apply).isEnabled());

        caption.setText("");
        // Idling lets the menu update that follows the text change run before apply's state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.findItem(R.id.action_apply).isEnabled());
        caption.setText("Park with grandma");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.action_apply).isEnabled());
        menu.performIdentifierAction(R.id.action_apply, 0);
        idleUntil(edit::isFinishing);

        // The editor's result code and data are given to the feed as the platform would deliver
        // them.
        main.receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil(() -> feedShown(feed) && texts(feed.getView()).contains("Park with grandma"));
        // The feed came back with the bar collapsed: a new layout of its title must settle.
        TextView title = feed.getView().findViewById(R.id.toolbar_title);
        title.requestLayout();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 1000 queued tasks. A layout that keeps posting new work ends the loop and
        // fails the isIdle check instead of hanging the test.
        for (int task = 0; task < 1000 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        // The title must show the child's name, "Mia", from the test base.
        assertEquals("Mia", title.getText().toString());
        // Reads the child's moment data straight from the server at the release base URL, so the
        // new caption is checked where it is stored.
        assertTrue(request(app.getString(R.string.base_url_release) + "/moment/data/" + child.getId(), "{}")
                .contains("Park with grandma"));
    }
}
