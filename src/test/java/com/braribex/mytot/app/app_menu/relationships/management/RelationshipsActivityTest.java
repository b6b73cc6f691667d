/*
 * Tests RelationshipsActivity as opened from the app menu, together with the menu's
 * pending-request badge. Setup signs up several users, has the others send requests to the first
 * through RelationshipInteractor, then switches the session back to the first user. open starts
 * the screen from a MainActivity kept in the field main, so returnToMenu can hand a cancelled
 * result back for the stored intent and the badge is read on the same menu. row polls the list
 * until a user's row is in the wanted state, choose answers the dialogs that accepting or tapping
 * a row brings up, and serverGet confirms the stored relations. The h1600dp qualifier gives a tall
 * screen, and find sees only the rows the RecyclerView has laid out.
 */
package com.braribex.mytot.app.app_menu.relationships.management;

import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.openMenu;
import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.serverGet;
import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The relationships screen opened from the app menu, and the menu's request badge. */
@Config(qualifiers = "h1600dp")
public class RelationshipsActivityTest extends AppTestBase {

    /**
     * Requests go out as whoever's token is stored at the time, so the order of signUp and
     * setUserAccessPreferences decides which user sends each one.
     */
    private final RelationshipInteractor relationships = new RelationshipInteractor();

    private MainActivity main;
    private Intent opened;

    private RelationshipsActivity open() {
        // The main activity is built once per test and reused, so each badge check looks at the
        // same menu that started the screen.
        if (main == null) {
            main = openMenu();
        }
        main.findViewById(R.id.menu_relationships_management).performClick();
        // peek reads the started intent without taking it off the queue, leaving it for next to
        // open; it is kept so returnToMenu can answer that same request.
        opened = shadowOf(main).peekNextStartedActivityForResult().intent;
        RelationshipsActivity screen = next(main, RelationshipsActivity.class);
        // Rows that animate away would linger, since the test's clock does not run.
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).setItemAnimator(null);
        return screen;
    }

    private static View find(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row may show its user by name or by e-mail, so both views are checked, and only a
            // visible one counts.
            for (int id : new int[]{R.id.name, R.id.email}) {
                TextView shown = list.getChildAt(i).findViewById(id);
                if (shown != null && shown.getVisibility() == View.VISIBLE
                        && name.equals(shown.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Waits for the row of the user (by the name or e-mail shown), as a request (with its buttons) or as a relative. */
    private static View row(Activity screen, String name, boolean request) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Answering a request turns its row into a relative row. The accept button's presence
        // tells the two kinds apart, and the wait holds until the row matches the requested kind.
        idleUntil(() -> find(list, name) != null
                && (find(list, name).findViewById(R.id.accept_relation_btn) != null) == request);
        return find(list, name);
    }

    /** Picks an item of the dialog on screen, then its positive button if it has one. */
    private static void choose(int item, boolean confirm) {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // performItemClick with a null view selects by position, the same way for any list dialog.
        items.performItemClick(null, item, item);
        if (confirm) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    private void returnToMenu() {
        // Robolectric does not return results by itself; the cancelled result for the saved intent
        // is what brings MainActivity back to the menu before the badge is read.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void requestsAreAcceptedOrDeclinedAndTheMenuBadgeFollows() {
        AuthenticationModel me = signUp("rel-me@example.com", "secret1");
        signUp("rel-asker@example.com", "secret1");
        // Three requests reach rel-me: a plain one, a two-way one that names OTHER, and a plain
        // one that will be declined.
        await(l -> relationships.sendRequestForRelationship(app, "rel-me@example.com", l));
        signUp("rel-named@example.com", "secret1");
        await(l -> relationships.requestTwoWayRelation(app, "rel-me@example.com", FamilyRelationType.OTHER, l));
        signUp("rel-declined@example.com", "secret1");
        await(l -> relationships.sendRequestForRelationship(app, "rel-me@example.com", l));
        app.setUserAccessPreferences(me);

        RelationshipsActivity screen = open();
        // The screen is left only once the requests have loaded; back on the menu, the badge
        // counts three, one per request.
        row(screen, "rel-declined@example.com", true);
        returnToMenu();
        assertEquals("3", text(main, R.id.relation_request_count));
        screen = open();

        // A request that names its relation is accepted at once; one that names none asks for it.
        row(screen, "rel-named@example.com", true).findViewById(R.id.accept_relation_btn).performClick();
        // The request that named its relation becomes a relative row without any dialog.
        row(screen, "rel-named@example.com", false);
        row(screen, "rel-asker@example.com", true).findViewById(R.id.accept_relation_btn).performClick();
        // The plain request opens a dialog for choosing the relation, and the choice is confirmed
        // with the positive button.
        choose(3, true);
        row(screen, "rel-asker@example.com", false);
        row(screen, "rel-declined@example.com", true).findViewById(R.id.decline_relation_btn).performClick();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // A declined request disappears from the list instead of becoming a relative.
        idleUntil(() -> find(list, "rel-declined@example.com") == null);

        String server = serverGet(app, "/relationship/list");
        // The server keeps the asker as FRIEND and the two-way requester as OTHER, and no longer
        // lists the declined user.
        assertTrue(server, server.contains("rel-asker@example.com") && server.contains("\"familyRelation\":\"FRIEND\""));
        assertTrue(server, server.contains("rel-named@example.com") && server.contains("\"familyRelation\":\"OTHER\""));
        assertFalse(server, server.contains("rel-declined@example.com"));
        returnToMenu();
        // With every request answered, the badge is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.relation_request_count).getVisibility());
    }

    @Test
    public void relativesAreAskedForATwoWayRelationOrDeleted() {
        AuthenticationModel me = signUp("two-me@example.com", "secret1");
        AuthenticationModel relative = signUp("two-relative@example.com", "secret1");
        await(l -> relationships.sendRequestForRelationship(app, "two-me@example.com", l));
        signUp("two-deleted@example.com", "secret1");
        await(l -> relationships.sendRequestForRelationship(app, "two-me@example.com", l));
        app.setUserAccessPreferences(me);
        // Both requests are accepted as me with different relation types, so the screen opens with
        // two relatives and no pending requests.
        await(l -> relationships.acceptRelationship(app, "two-relative@example.com", FamilyRelationType.OTHER,
                UserRelationType.FAMILY, l));
        await(l -> relationships.acceptRelationship(app, "two-deleted@example.com", FamilyRelationType.FRIEND,
                UserRelationType.FRIEND, l));

        RelationshipsActivity screen = open();
        row(screen, "two-relative@example.com", false).performClick();
        // Tapping a relative opens a list dialog; one pick leads to a second dialog whose choice
        // is confirmed, and the wait below reads the result from the relative's side.
        choose(1, false);
        choose(2, true);
        // The list is polled with the relative's own token, because the two-way request shows up
        // on the other user's side.
        idleUntil(() -> server("/relationship/list", relative.getAccessToken(), null)
                .contains("\"requested\":true"));

        row(screen, "two-deleted@example.com", false).performClick();
        // For the other relative, the first item is taken without confirmation; the row leaves the
        // list and the server no longer lists that user.
        choose(0, false);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        idleUntil(() -> find(list, "two-deleted@example.com") == null);
        assertFalse(serverGet(app, "/relationship/list").contains("two-deleted@example.com"));
    }
}
