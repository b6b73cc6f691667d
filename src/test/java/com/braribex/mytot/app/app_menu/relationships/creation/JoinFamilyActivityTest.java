/*
 * Tests JoinFamilyActivity, where a signed-in user searches other users by name and asks to be
 * related. search types the text and fires the keyboard's search action, which is how the screen
 * starts a query. The first test creates two users, searches a prefix both share, checks each
 * row's status text, sends a request and then switches the session to the target to read the
 * request back as a notification. The second binds an adapter row from hand-written JSON to check
 * how a two-way result without an accepted value is labelled. The third covers the local input
 * checks and the server's empty answer.
 */
package com.braribex.mytot.app.app_menu.relationships.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.NotificationInteractor;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.GsonRequest;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.notifications.NotificationListModel;
import com.braribex.mytot.model.notifications.NotificationModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining a family: searching users by name and sending a relationship request. */
public class JoinFamilyActivityTest extends AppTestBase {

    /**
     * onEditorAction with IME_ACTION_SEARCH fires the editor action as the soft keyboard would, so
     * the field's listener runs the search.
     */
    private static void search(JoinFamilyActivity screen, String text) {
        EditText field = screen.findViewById(R.id.username_field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void foundUsersShowTheirStateAndARequestReachesTheOtherUserAsANotification() {
        AuthenticationModel target = signUp("seek-target@example.com", "secret1");
        signUp("seek-me@example.com", "secret1");
        // Giving the searching user a first and a last name makes its own row show "Sam Seeker";
        // the returned user is also written to the app's cache.
        app.updateUserCacheData((UserModel) await(l -> new UserInteractor().editUser(app, new UserModel("Sam", "Seeker"), l)));

        JoinFamilyActivity screen = Robolectric.buildActivity(JoinFamilyActivity.class).setup().get();
        // "seek-" matches both users signed up above, so two rows are expected.
        search(screen, "seek-");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // The list is measured at 480 by 800 and laid out by hand before its rows are counted;
        // this is repeated after the request so that the rebound row is read.
        layOut(list);
        // The target comes first and the searcher's own account second, marked with the
        // your-account status.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("seek-target@example.com", ((TextView) row.findViewById(R.id.email)).getText().toString());
        assertEquals("Sam Seeker", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals(screen.getString(R.string.your_account_status_text),
                ((TextView) list.getChildAt(1).findViewById(R.id.relationship_status)).getText().toString());

        row.findViewById(R.id.send_request_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(screen.getString(R.string.successful_request_dialog_title), title.getText().toString());
        layOut(list);
        assertEquals(screen.getString(R.string.requested_relationship_status_text),
                ((TextView) list.getChildAt(0).findViewById(R.id.relationship_status)).getText().toString());

        // Switching the stored session to the target makes the notification request go out as that
        // user.
        app.setUserAccessPreferences(target);
        NotificationListModel notices = (NotificationListModel) await(l -> new NotificationInteractor<>(app)
                .getUserNotifications(null, 0, l));
        // The target has no other notifications, so the first one in the list is the request.
        NotificationModel request = notices.getNotificationModels().get(0);
        assertEquals("RELATION_REQUEST", request.getNotificationType().name());
    }

    @Test
    public void aTwoWayResultWithNoAcceptedValueReadsAsRequested() {
        signUp("two-way-seeker@example.com", "secret1");
        JoinFamilyActivity screen = Robolectric.buildActivity(JoinFamilyActivity.class).setup().get();
        // A found user in a two-way relation whose answer carries no accepted value.
        RelativeUserModel found = GsonRequest.GSON.fromJson("{\"user\":{\"id\":99999,\"username\":"
                + "\"two-way@example.com\",\"fullName\":\"Ann Two\"},\"twoWayRelation\":true}", RelativeUserModel.class);
        // The adapter is built by hand around one model parsed from JSON, and onCreateViewHolder
        // and onBindViewHolder are called directly, as the RecyclerView would, so this state is
        // shown without producing it through server requests.
        JoinFamilyAdapter adapter = new JoinFamilyAdapter(screen, app, List.of(found), screen);
        JoinFamilyAdapter.UserItemHolder row = adapter.onCreateViewHolder(screen.findViewById(R.id.recycler_view), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(screen.getString(R.string.requested_relationship_status_text),
                ((TextView) row.itemView.findViewById(R.id.relationship_status)).getText().toString());
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void anEmptyShortOrUnknownNameIsToldApart() {
        signUp("join-checks@example.com", "secret1");
        JoinFamilyActivity screen = Robolectric.buildActivity(JoinFamilyActivity.class).setup().get();
        // An empty field and a two-letter one are refused locally with toasts, each with its own
        // message.
        search(screen, "");
        assertEquals(screen.getString(R.string.search_username_empty_error), ShadowToast.getTextOfLatestToast());
        search(screen, "jo");
        assertEquals(screen.getString(R.string.search_username_not_valid_error), ShadowToast.getTextOfLatestToast());

        // A well-formed name with no match goes to the server; the error text is shown and the
        // list is not visible.
        search(screen, "nobody-of-that-name");
        TextView error = screen.findViewById(R.id.error_text);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_user_find_error), error.getText().toString());
        assertTrue(screen.findViewById(R.id.recycler_view).getVisibility() != View.VISIBLE);
    }
}
