/*
 * Tests the notification feed inside MainActivity, which an intent extra tells to open the feed on
 * start. Tests put data on the stub server through the operator and relationship paths, then build
 * the activity. Because the feed loads asynchronously and waits before each next page, runUntil
 * advances the main looper clock in 200 ms steps until the shown texts match. Rows are found by
 * walking the TextViews that the RecyclerView currently shows. Some tests delete the cached list
 * file, so the feed can only get its list from the server. The tall screen qualifier lets more
 * rows be laid out at once and be seen by these helpers.
 */
package com.braribex.mytot.app.notification_feed.grid_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.storage.StorageActivity;
import com.braribex.mytot.app.notification_feed.full_screen_view.InfoTextNotificationActivity;
import com.braribex.mytot.helper.AppNotificationTextConverter;
import com.braribex.mytot.helper.FamilyRelationConverter;
import com.braribex.mytot.model.notifications.app_to_user.InfoTextNotificationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The notification feed, opened as a push or the main screen opens it. */
@Config(qualifiers = "w360dp-h1400dp")
public class NotificationFeedFragmentTest extends AppTestBase {
    /** Raises an app-to-user notification through the operators' path. */
    private void raise(String username, String type, String fields) {
        // No token is sent and the answer is ignored; fields must be empty or begin with a comma,
        // as in the full-screen tests.
        server("/operator/notify", null, "{\"username\":\"" + username + "\",\"notificationType\":\"" + type + "\"" + fields + "}");
    }

    private MainActivity openFeed() {
        // setup runs create, start and resume, so the feed has started its first load when this
        // returns.
        return feed().setup().get();
    }

    /**
     * Returns the controller unstarted so tests can call setup with a saved state, or recreate
     * later.
     */
    private ActivityController<MainActivity> feed() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("main_activity_on_start_action_key",
                MainActivity.MainActivityOnStartAction.OPEN_NOTIFICATION_FEED);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    /** The list that the feed keeps in the app's cache, as gone as when the system clears the cache. */
    private void clearSavedList() {
        // delete returns false when the file is already gone, which is ignored.
        new File(app.getCacheDir(), app.getString(R.string.notification_list_cache_filename)).delete();
    }

    private void request(String token, String user) {
        // Sends, as the owner of token, a FRIEND relation request to user.
        server("/relationship/request", token, "{\"user\":{\"username\":\"" + user + "\"},\"familyRelation\":\"FRIEND\"}");
    }

    /** Lets the main looper's clock run (the feed waits a second before the next page) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            // Each poll moves the virtual clock 200 ms, so the feed's one-second wait before a
            // next page passes after about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static List<String> texts(View view, List<String> into) {
        // isShown requires the view and its ancestors to be visible, so hidden labels (such as an
        // empty state behind the list) are left out.
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        // Returns the same list it was given, so recursive calls append into one list.
        return into;
    }

    private static List<String> shown(MainActivity main) {
        // Only rows the RecyclerView has laid out are children, so rows scrolled off screen are
        // not included.
        return texts(main.findViewById(R.id.recycler_view), new ArrayList<>());
    }

    private static boolean shows(MainActivity main, String part) {
        // A substring match, so an e-mail inside a longer sentence on a row still counts.
        return shown(main).stream().anyMatch(text -> text.contains(part));
    }

    /** The feed row that shows the given text. */
    private static View row(MainActivity main, String text) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first laid-out row with a matching text; a row scrolled off screen is
            // not found and ends in the AssertionError below.
            if (texts(list.getChildAt(i), new ArrayList<>()).stream().anyMatch(shown -> shown.contains(text))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void theFeedShowsEachTypeClearsTheBadgeAndOpensATappedItem() {
        String user = "feed-list@example.com";
        signUp(user, "secret1");
        // The same child JSON is appended to each child-related notification, so each expected
        // text uses the name Mia.
        String child = ",\"childModel\":{\"id\":5,\"name\":\"Mia\",\"gender\":\"GIRL\"}";
        raise(user, "TEXT_INFORMATION", ",\"text\":\"Hello from the team\"");
        raise(user, "NEW_CHILD_MILESTONE", child + ",\"milestoneName\":\"First steps\"");
        raise(user, "CHILD_MILESTONE_COMPLETE", child + ",\"milestoneName\":\"First word\"");
        raise(user, "CHILD_CHALLENGE_REMINDER", child + ",\"dayCount\":2");
        raise(user, "NEW_CHILD_CHALLENGE_RESULT", child);
        raise(user, "GIFT_STORAGE", ",\"storageSize\":1000000000");
        // A nonzero count is set first so that the later assert can show that opening the feed
        // reset it to 0.
        app.setNewNotificationsCount(5);

        MainActivity main = openFeed();
        // Waits for the text notification only; the assertion below then expects every other type
        // to be shown as well.
        runUntil(() -> shown(main).contains("Hello from the team"));

        AppNotificationTextConverter converter = new AppNotificationTextConverter(app);
        List<String> shown = shown(main);
        // Passing the shown list as the message prints what was on screen if an expected text is
        // missing; milestone names appear as separate quoted texts.
        assertTrue(shown.toString(), shown.containsAll(List.of(converter.getGiftStorageStr(1000000000L),
                converter.getNewChildMilestoneStr("Mia"), "\"First steps\"",
                String.format(app.getString(R.string.child_milestone_complete_text), "Mia"), "\"First word\"",
                converter.getChildChallengeReminderStr("Mia", 2), converter.getNewChildChallengeResultStr("Mia"))));
        assertEquals(0, app.getNewNotificationsCount());
        // The notifications tab label must no longer contain an opening parenthesis, which the
        // test takes as the badge being gone.
        assertFalse(((TextView) main.findViewById(R.id.tab_notifications)).getText().toString().contains("("));

        // Tapping a text row opens InfoTextNotificationActivity with its model, which carries the
        // tapped row's text.
        row(main, "Hello from the team").findViewById(R.id.root_layout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoTextNotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Hello from the team",
                ((InfoTextNotificationModel) started.getSerializableExtra("full_screen_notification_data_key")).getText());
        // A gift-storage row opens StorageActivity instead of a full-screen notification.
        row(main, converter.getGiftStorageStr(1000000000L)).findViewById(R.id.root_layout).performClick();
        assertEquals(StorageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreLoadsOnScrollAndPullToRefreshBringsTheNewOnes() throws Exception {
        String user = "feed-pages@example.com";
        signUp(user, "secret1");
        // 22 notes: more than the first page holds, as the assert that Note 0 is missing at first
        // shows.
        for (int i = 0; i < 22; i++) {
            raise(user, "TEXT_INFORMATION", ",\"text\":\"Note " + i + "\"");
        }
        MainActivity main = openFeed();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        runUntil(() -> shown(main).contains("Note 21"));
        assertFalse(shown(main).contains("Note 0"));

        runUntil(() -> {
            // Each poll scrolls to the last item, which makes the feed ask for the next page once
            // its wait has passed.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(main).contains("Note 0");
        });

        raise(user, "TEXT_INFORMATION", ",\"text\":\"Fresh news\"");
        list.scrollToPosition(0);
        // SwipeRefreshLayout keeps its refresh listener in a private field; reflection fetches it
        // so onRefresh can be called without simulating a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // The note raised after the first load appears only through the refresh.
        runUntil(() -> shown(main).contains("Fresh news"));
    }

    @Test
    public void aRelationRequestIsAcceptedWithItsOrAChosenRelationOrDeclined() {
        String friend = "feed-req-friend@example.com";
        String cousin = "feed-req-cousin@example.com";
        String stranger = "feed-req-stranger@example.com";
        String late = "feed-req-late@example.com";
        String user = "feed-req-user@example.com";
        String lateToken = signUp(late, "secret1").getAccessToken();
        String friendToken = signUp(friend, "secret1").getAccessToken();
        String cousinToken = signUp(cousin, "secret1").getAccessToken();
        String strangerToken = signUp(stranger, "secret1").getAccessToken();
        String token = signUp(user, "secret1").getAccessToken();
        request(lateToken, user);
        request(friendToken, user);
        // Cousin and stranger send no familyRelation; accepting the cousin below opens a dialog in
        // which to choose one.
        server("/relationship/request", cousinToken, "{\"user\":{\"username\":\"" + user + "\"}}");
        server("/relationship/request", strangerToken, "{\"user\":{\"username\":\"" + user + "\"}}");

        ActivityController<MainActivity> controller = feed().setup();
        MainActivity main = controller.get();
        // All four requests must be shown before any button is clicked.
        runUntil(() -> shows(main, friend) && shows(main, cousin) && shows(main, stranger) && shows(main, late));

        row(main, friend).findViewById(R.id.accept_relation_btn).performClick();
        runUntil(() -> !shows(main, friend));
        // The toast names the friend and the accept text for FRIEND, the relation that came with
        // the request.
        assertEquals(String.format(app.getString(R.string.successful_accept_relation_message), friend,
                FamilyRelationConverter.convertToAcceptText(app, FamilyRelationType.FRIEND)), ShadowToast.getTextOfLatestToast());

        row(main, cousin).findViewById(R.id.accept_relation_btn).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list position 2; the toast assert below expects that choice to be OTHER.
        chooser.getListView().performItemClick(null, 2, 2);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> !shows(main, cousin));
        assertEquals(String.format(app.getString(R.string.successful_accept_relation_message), cousin,
                FamilyRelationConverter.convertToAcceptText(app, FamilyRelationType.OTHER)), ShadowToast.getTextOfLatestToast());

        row(main, stranger).findViewById(R.id.decline_relation_btn).performClick();
        runUntil(() -> !shows(main, stranger));
        // Declining shows a fixed message without the user's name.
        assertEquals(app.getString(R.string.decline_relation_request_message), ShadowToast.getTextOfLatestToast());

        // The screen is turned before the server answers: the answer still ends in its message.
        row(main, late).findViewById(R.id.accept_relation_btn).performClick();
        // recreate destroys and rebuilds the activity while the accept request is still out.
        controller.recreate();
        // Waits on the toast rather than the row, because the rebuilt screen no longer holds the
        // old row.
        idleUntil(() -> String.format(app.getString(R.string.successful_accept_relation_message), late,
                FamilyRelationConverter.convertToAcceptText(app, FamilyRelationType.FRIEND)).equals(ShadowToast.getTextOfLatestToast()));

        String relatives = server("/relationship/list", token, "{}");
        // The server's list confirms each accept, and the stranger's absence confirms the decline;
        // the list is passed as the assertion message.
        assertTrue(relatives, relatives.contains(friend) && relatives.contains(cousin) && relatives.contains(late));
        assertFalse(relatives, relatives.contains(stranger));
    }

    @Test
    public void requestsAcceptedInTheFeedOrElsewhereLeaveTheLaterPagesRight() throws Exception {
        String friend = "feed-later-friend@example.com";
        String other = "feed-later-other@example.com";
        String user = "feed-later-user@example.com";
        String friendToken = signUp(friend, "secret1").getAccessToken();
        String otherToken = signUp(other, "secret1").getAccessToken();
        String token = signUp(user, "secret1").getAccessToken();
        // 20 notes plus the request below make 21 items.
        for (int i = 0; i < 20; i++) {
            raise(user, "TEXT_INFORMATION", ",\"text\":\"Note " + i + "\"");
        }
        // The request and Notes 19 to 1 fill the first page; accepted there, it leaves Note 0 for the next.
        request(friendToken, user);
        MainActivity main = openFeed();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        runUntil(() -> shows(main, friend));
        row(main, friend).findViewById(R.id.accept_relation_btn).performClick();
        // Waits only for the accepted row to leave, without moving the clock.
        idleUntil(() -> !shows(main, friend));
        // Scrolling down then loads the next page, which must still bring Note 0.
        runUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(main).contains("Note 0");
        });

        // Accepted elsewhere, a request on the first page leaves the next one empty: the feed asks no more.
        request(otherToken, user);
        // A fresh MainActivity, so the first page is loaded again with the other user's request at
        // the top.
        MainActivity again = openFeed();
        RecyclerView relisted = again.findViewById(R.id.recycler_view);
        runUntil(() -> shows(again, other));
        // Accepts on the server directly, without going through the feed.
        server("/relationship/accept", token, "{\"user\":{\"username\":\"" + other + "\"}}");
        runUntil(() -> {
            relisted.scrollToPosition(relisted.getAdapter().getItemCount() - 1);
            return shown(again).contains("Note 1");
        });
        // Past the next page's wait, no further answer keeps coming in.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 10 steps of 200 ms move the clock 2 s; the real 50 ms sleeps let any network thread post
        // its answer to the main looper in between.
        for (int i = 0; i < 10; i++) {
            looper.idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        looper.idle();
        Thread.sleep(300);
        // With the clock drained and 300 ms more of real time, an empty queue shows that no
        // further page request is pending.
        assertTrue(looper.isIdle());
    }

    @Test
    public void aFeedWithNoSavedListLoadsItOrShowsThatItIsEmpty() {
        signUp("feed-restore@example.com", "secret1");
        raise("feed-restore@example.com", "TEXT_INFORMATION", ",\"text\":\"Still here\"");
        // The first activity loads the note once, then saves its state and is torn down.
        ActivityController<MainActivity> first = feed().setup();
        runUntil(() -> shown(first.get()).contains("Still here"));
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        clearSavedList();
        // Rebuilt from the saved state with the cache file gone, so the note must come again from
        // the server.
        MainActivity restored = feed().setup(state).get();
        runUntil(() -> shown(restored).contains("Still here"));

        // A first page that fails with no list ever saved ends the spinner on the empty state.
        signUp("feed-failed@example.com", "secret1");
        // A notification type with no extra fields; the empty state below is reached through this
        // account's first page.
        raise("feed-failed@example.com", "BIRTHDAY_GREETING", "");
        clearSavedList();
        MainActivity failed = openFeed();
        // Waits for the empty-state layout, then checks that the spinner is gone rather than only
        // hidden under it.
        idleUntil(() -> failed.findViewById(R.id.info_layout).isShown());
        assertEquals(View.GONE, failed.findViewById(R.id.progress_bar).getVisibility());
    }
}
