/*
 * Checks the main screen against the stub server. Users are signed up and linked through the app's
 * own interactors, the app's saved session is set to the user under test, and MainActivity is
 * built either through the splash screen or directly from an intent. Each step then checks which
 * fragment fills R.id.fragment_place, using shown, which first idles the main looper so that
 * pending fragment transactions have run. createChild is public and static so a child can be made
 * for any host context.
 */
package com.braribex.mytot.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.SplashScreenActivity;
import com.braribex.mytot.app.app_menu.AppMenuFragment;
import com.braribex.mytot.app.child_chooser.ChildChooserFragment;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.GridMediaFeedFragment;
import com.braribex.mytot.app.notification_feed.grid_view.NotificationFeedFragment;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.RelativeUserListModel;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;


import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, the notification badge, the start actions and an invitation token. */
public class MainActivityTest extends AppTestBase {
    /** Creates a child of the signed-in user on the server. */
    public static ChildModel createChild(Context host, String name, String relation) {
        // The birth date and sex are fixed; only the name and the relation, such as "MOM", vary.
        ChildModel child = new ChildModel(name, "FEMALE", new LocalDate(2020, 5, 17), relation);
        return (ChildModel) await(l -> new ChildInteractor().createNewChild(host, child, l));
    }

    /** The fragment shown in the main screen's fragment place, once the transactions have run. */
    public static Fragment shown(MainActivity main) {
        // Fragment transactions are posted to the main looper; without this idle the lookup can
        // still find the fragment shown before the last click.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    @Test
    public void tabsOpenTheirScreensAndTheBadgeClearsWhenTheFeedIsSeen() {
        AuthenticationModel mom = signUp("tabs-mom@example.com", "secret1");
        // Each signUp also saves its session, so the aunt is the signed-in user when the request
        // below is sent, and mom receives it.
        signUp("tabs-aunt@example.com", "secret1");
        await(l -> new RelationshipInteractor().sendRequestForRelationship(app, "tabs-mom@example.com", l));
        // Switching back to mom makes her the one who opens the app; the aunt's pending request is
        // her one new notification, hence "(1)" on the tab.
        app.setUserAccessPreferences(mom);

        Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName(app, SplashScreenActivity.class.getName());
        MainActivity main = next(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get(),
                MainActivity.class);
        TextView notificationsTab = main.findViewById(R.id.tab_notifications);
        assertEquals("Notifications (1)", notificationsTab.getText().toString());
        assertTrue(shown(main) instanceof ChildChooserFragment);

        main.findViewById(R.id.tab_app_menu).performClick();
        assertTrue(shown(main) instanceof AppMenuFragment);
        main.findViewById(R.id.tab_notifications).performClick();
        assertTrue(shown(main) instanceof NotificationFeedFragment);
        // The count is cleared only once the feed has been opened and the looper has run the work
        // that follows, so the label is awaited rather than read at once.
        idleUntil(() -> notificationsTab.getText().toString().equals("Notifications"));
        assertEquals(0, app.getNewNotificationsCount());
        main.findViewById(R.id.tab_feed).performClick();
        assertTrue(shown(main) instanceof ChildChooserFragment);
    }

    @Test
    public void startActionsOpenTheMomentFeedOrTheNotificationFeed() {
        signUp("actions@example.com", "secret1");
        ChildModel child = createChild(app, "Ada", "MOM");

        Intent feed = new Intent(app, MainActivity.class)
                .putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_MOMENT_FEED)
                .putExtra("child_key", child);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, feed).setup().get();
        Fragment fragment = shown(main);
        assertTrue(fragment instanceof GridMediaFeedFragment);
        // The child reaches the fragment through the intent's and then the arguments' extras, so
        // it is compared by id, not by identity.
        assertEquals(child.getId(), ((ChildModel) fragment.getArguments().getSerializable("child_key")).getId());
        // Back from the moment feed lands on the child chooser, which sits under it.
        main.onBackPressed();
        assertTrue(shown(main) instanceof ChildChooserFragment);

        Intent notifications = new Intent(app, MainActivity.class).putExtra("main_activity_on_start_action_key",
                MainActivity.MainActivityOnStartAction.OPEN_NOTIFICATION_FEED);
        main = Robolectric.buildActivity(MainActivity.class, notifications).setup().get();
        assertTrue(shown(main) instanceof NotificationFeedFragment);
        assertTrue(((TextView) main.findViewById(R.id.tab_notifications)).isSelected());
    }

    @Test
    public void anInvitationTokenIsAcceptedOnStartAndLinksTheTwoUsers() {
        signUp("inviter@example.com", "secret1");
        RelativeUserModel invitation = (RelativeUserModel) await(l -> new RelationshipInteractor()
                .sendRelationshipInvitation(app, FamilyRelationType.OTHER, UserRelationType.FAMILY, l));
        signUp("invitee@example.com", "secret1");
        // The token is saved while the invitee's session is current, so the main screen accepts it
        // as the invitee on start.
        app.setRelationshipInvitationToken(invitation.getInvitationToken());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shown(main) instanceof ChildChooserFragment);
        assertEquals(main.getString(R.string.successful_accept_invitation_message), ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.getRelationshipInvitationToken());
        RelativeUserListModel relatives = (RelativeUserListModel) await(l -> new RelationshipInteractor()
                .getRelationshipsByUser(app, l));
        // The invitee sees exactly one relative, the inviter, and the link is marked accepted,
        // neither pending nor null.
        assertEquals(1, relatives.getRelativeUserModels().size());
        RelativeUserModel inviter = relatives.getRelativeUserModels().get(0);
        assertEquals("inviter@example.com", inviter.getUsername());
        assertNotNull(inviter.getAccepted());
        assertTrue(inviter.getAccepted());
    }
}
