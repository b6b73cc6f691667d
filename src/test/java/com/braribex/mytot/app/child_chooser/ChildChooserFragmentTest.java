/*
 * Robolectric tests of the child chooser that MainActivity shows first for a signed-in user with
 * no start action. Each test signs users up against the stub server, builds MainActivity, and then
 * waits on the main looper until the adapter, the app's in-memory child list or the SQLite child
 * table reaches the expected state. adapter() and rows() read what the list shows. names() reads
 * the table. The shared app object keeps the session, preferences, cache and database from one
 * step of a test to the next, so the order of calls within a test matters.
 */
package com.braribex.mytot.app.child_chooser;

import static com.braribex.mytot.app.MainActivityTest.createChild;
import static com.braribex.mytot.app.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.child_chooser.adapter.ChildChooserAdapter;
import com.braribex.mytot.app.child_chooser.adapter.ChildChooserHeader;
import com.braribex.mytot.app.child_chooser.adapter.ChildChooserItem;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.GridMediaFeedFragment;
import com.braribex.mytot.app.notification_feed.full_screen_view.RateAppActivity;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.model.ChildListModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The child chooser: the server's list in sections, the child table, opening and deleting a child. */
public class ChildChooserFragmentTest extends AppTestBase {

    /**
     * Looks the adapter up again on each call, because a recreated activity or a replaced fragment
     * brings a new RecyclerView; the cast fails if the shown fragment's list is not a chooser
     * list.
     */
    private static ChildChooserAdapter adapter(MainActivity main) {
        return (ChildChooserAdapter) ((RecyclerView) shown(main).getView().findViewById(R.id.recycler_view)).getAdapter();
    }

    /** The rows of the list as the user reads them: section titles and children's names. */
    private static List<String> rows(ChildChooserAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Any row that is not a header is cast to ChildChooserItem, so a third row type would
            // throw here instead of being skipped.
            rows.add(item instanceof ChildChooserHeader ? ((ChildChooserHeader) item).getChildFilterName()
                    : ((ChildChooserItem<?, ?>) item).getChild().getName());
        }
        return rows;
    }

    /**
     * setup() runs create, start and resume, so the assertion checks the first fragment the
     * activity shows, before any server reply.
     */
    private MainActivity openChooser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof ChildChooserFragment);
        return main;
    }

    @Test
    public void childrenFromTheServerAreSortedInSectionsKeptInTheTableAndOpenTheirFeed() {
        // Three accounts: mom owns Mia, friend owns Fay, and viewer, who is the session at the
        // end, owns Zed and Vic.
        AuthenticationModel mom = signUp("sections-mom@example.com", "secret1");
        createChild(app, "Mia", "MOM");
        AuthenticationModel friend = signUp("sections-friend@example.com", "secret1");
        createChild(app, "Fay", "DAD");
        AuthenticationModel viewer = signUp("sections-viewer@example.com", "secret1");
        createChild(app, "Zed", "MOM");
        createChild(app, "Vic", "DAD");
        // The viewer asks mom and friend for a relationship; mom accepts as family and friend as
        // friend, each under their own session, so the viewer then sees children in three
        // sections.
        RelationshipInteractor relationships = new RelationshipInteractor();
        await(l -> relationships.sendRequestForRelationship(app, "sections-mom@example.com", l));
        await(l -> relationships.sendRequestForRelationship(app, "sections-friend@example.com", l));
        app.setUserAccessPreferences(mom);
        await(l -> relationships.acceptRelationship(app, "sections-viewer@example.com",
                FamilyRelationType.OTHER, UserRelationType.FAMILY, l));
        app.setUserAccessPreferences(friend);
        await(l -> relationships.acceptRelationship(app, "sections-viewer@example.com",
                FamilyRelationType.FRIEND, UserRelationType.FRIEND, l));
        app.setUserAccessPreferences(viewer);

        MainActivity main = openChooser();
        // Seven rows are three section headers plus four children.
        idleUntil(() -> adapter(main).getItemCount() == 7);
        assertEquals(List.of(main.getString(R.string.my_children_text), "Zed", "Vic",
                main.getString(R.string.my_nephews_text), "Mia",
                main.getString(R.string.children_friends_text), "Fay"), rows(adapter(main)));
        assertEquals(4, app.getChildrenData().size());
        // The table is written apart from the list, so it is polled instead of read at once; its
        // _id order (Mia, Fay, Zed, Vic) is not the section order shown.
        idleUntil(() -> names(main).size() == 4);
        assertEquals(List.of("Mia", "Fay", "Zed", "Vic"), names(main));

        ((ChildChooserFragment) shown(main)).onChildClick(4);
        // Position 4 counts header, Zed, Vic, nephews header, Mia, so the tap opens Mia's feed,
        // and her model travels in the "child_key" argument.
        GridMediaFeedFragment feed = (GridMediaFeedFragment) shown(main);
        assertEquals("Mia", ((ChildModel) feed.getArguments().getSerializable("child_key")).getName());
    }

    /** The names in the child table, in _id order. */
    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the cursor even when an assertion fails later.
        try (Cursor cursor = main.getCurrentWritableDatabase().rawQuery("SELECT name FROM child ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void theTableIsShownFirstWhenTheAppStartsAndARatePromptTakesPrecedenceOverTheFeed() throws Exception {
        // One account with one child, so the server's list and the table agree.
        signUp("table@example.com", "secret1");
        // The table holds the child that the server lists, as an earlier start left it.
        ChildModel cached = createChild(app, "Cached", "MOM");
        // The table is seeded and the app's cached list is set to null by reflection, as after a
        // process restart, so the list can only be filled from the table or the server.
        new MyTotDbHelper(app).resetChildrenData(new ArrayList<>(Collections.singletonList(cached)));
        Field cache = MyTotApp.class.getDeclaredField("childModelList");
        cache.setAccessible(true);
        cache.set(app, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + 10000;
        // Runs one main-looper task at a time and stops at the first non-empty list, with a
        // ten-second limit, so later tasks do not run before the check.
        while ((list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(List.of(main.getString(R.string.my_children_text), "Cached"), rows(adapter(main)));
        ChildModel loaded = app.getChildrenData().get(0);
        // The loaded model still has its birthday, so the child was read back whole and not just
        // its name.
        assertEquals(new LocalDate(2020, 5, 17), loaded.getBirthday());

        // A first start thirty days ago and twenty launches put the app into the state where it
        // asks for a rating.
        app.getSharedPreferences(main.getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE).edit()
                .putLong(main.getString(R.string.preferences_first_start_datetime), new DateTime().minusDays(30).getMillis())
                .putInt(main.getString(R.string.preferences_app_launch_count), 20).apply();
        ((ChildChooserFragment) shown(main)).onChildClick(1);
        // The tap starts RateAppActivity and leaves the chooser in place, so the prompt is shown
        // instead of the feed.
        assertEquals(RateAppActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main) instanceof ChildChooserFragment);
    }

    @Test
    public void deletingAChildRemovesItOnTheServerAndFromTheList() {
        signUp("delete@example.com", "secret1");
        createChild(app, "Kept", "MOM");
        createChild(app, "Gone", "MOM");
        MainActivity main = openChooser();
        // One header plus the two children.
        idleUntil(() -> adapter(main).getItemCount() == 3);

        // Rows 1 and 2 are taken to be Kept and Gone in the order they were created.
        ChildModel kept = ((ChildChooserItem<?, ?>) adapter(main).getItem(1)).getChild();
        ChildModel gone = ((ChildChooserItem<?, ?>) adapter(main).getItem(2)).getChild();
        ((ChildChooserFragment) shown(main)).onDeleteChildProfileClick(gone);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast only appears once the delete has come back, so waiting for it orders the
        // checks that follow.
        idleUntil(() -> main.getString(R.string.child_deleted_dialog_message).equals(ShadowToast.getTextOfLatestToast()));

        // The list, the server, the app cache and the table each lose the deleted child.
        assertEquals(List.of(main.getString(R.string.my_children_text), "Kept"), rows(adapter(main)));
        ChildListModel onServer = (ChildListModel) await(l -> new ChildInteractor().getUserChildren(app, l));
        assertEquals(1, onServer.getChildModels().size());
        assertEquals(kept.getId(), onServer.getChildModels().get(0).getId());
        assertFalse(app.getChildrenData().contains(gone));
        idleUntil(() -> names(main).equals(List.of("Kept")));

        ((ChildChooserFragment) shown(main)).onDeleteChildProfileClick(kept);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no children left the info view shows, the list is hidden and the adapter is empty.
        idleUntil(() -> main.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter(main).getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view).getVisibility());
        idleUntil(() -> names(main).isEmpty());
    }

    @Test
    public void aTurnedScreenListsTheChildrenAgainAndADeleteAnsweredAfterLeavingIsKept() {
        signUp("turned@example.com", "secret1");
        createChild(app, "Kid", "MOM");
        // recreate() stands for a turned screen: the new activity must ask for the children again
        // and end up with the same two rows.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> adapter(controller.get()).getItemCount() == 2);
        MainActivity main = controller.recreate().get();
        idleUntil(() -> adapter(main).getItemCount() == 2);

        ChildChooserFragment chooser = (ChildChooserFragment) shown(main);
        chooser.onDeleteChildProfileClick(((ChildChooserItem<?, ?>) adapter(main).getItem(1)).getChild());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks until a newer dialog replaces the confirmation, then leaves the
        // chooser through the menu tab.
        while (ShadowDialog.getLatestDialog() == confirm) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        main.findViewById(R.id.tab_app_menu).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The chooser is detached before the delete's reply arrives, yet the app's cache is still
        // emptied.
        assertFalse(chooser.isAdded());
        idleUntil(() -> app.getChildrenData().isEmpty());
    }

    @Test
    public void aChildThatTheServerNoLongerListsLeavesTheListTheCacheAndTheTable() {
        signUp("stale@example.com", "secret1");
        // Id 4343 exists only locally; the account has no children on the server.
        ChildModel stale = new ChildModel(4343, "Stale", "MALE", new LocalDate(2021, 1, 2), 0, "MOM", true,
                0, 0, 0, null, "http://localhost:18080/media");
        new MyTotDbHelper(app).resetChildrenData(new ArrayList<>(List.of(stale)));
        app.setChildrenData(new ArrayList<>(List.of(stale)));

        MainActivity main = openChooser();
        // The server's empty list wins: the list shows the info view, and the cache and the table
        // are both emptied.
        idleUntil(() -> main.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter(main).getItemCount());
        assertTrue(app.getChildrenData().isEmpty());
        idleUntil(() -> names(main).isEmpty());
    }

    @Test
    public void theCacheFindsAChildByTheValueOfItsId() {
        // 1000 is outside the range Java caches for boxed Integers, so if ids are boxed, two
        // models with id 1000 never hold the same object and only a comparison by value finds the
        // match for update and delete.
        app.setChildrenData(new ArrayList<>(Collections.singletonList(new ChildModel(1000, "Old", null))));
        app.updateChildCacheData(new ChildModel(1000, "New", null));
        assertEquals("New", app.getChildrenData().get(0).getName());
        app.deleteChildCacheData(new ChildModel(1000));
        assertTrue(app.getChildrenData().isEmpty());
    }
}
