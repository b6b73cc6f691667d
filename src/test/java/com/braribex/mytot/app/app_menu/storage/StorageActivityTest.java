/*
 * Checks the storage screen against real uploads, the invitation flow between two accounts, and
 * purchase handling. open navigates from the menu and waits until the info fragment and the first
 * offer row are both in place. offer returns null for an unbound row, which makes it usable as a
 * wait condition. upload builds a multipart request from zero-filled cache files and waits for the
 * media server to accept it. The first test switches accounts partway through, so the later part
 * depends on restoring the first user's access preferences before the screen is reopened.
 */
package com.braribex.mytot.app.app_menu.storage;

import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.openMenu;
import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.serverGet;
import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.storage.storage_info.StorageInfoFragment;
import com.braribex.mytot.app.app_menu.storage.storage_invitation_log.StorageInvitationLogFragment;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.utils.MediaType;
import com.github.mikephil.charting.data.PieData;
import com.loopj.android.http.RequestParams;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The storage screen opened from the app menu: sizes, offers, invitations and purchases. */
@Config(qualifiers = "h2000dp")
public class StorageActivityTest extends AppTestBase {

    private StorageActivity open(MainActivity main) {
        main.findViewById(R.id.menu_storage).performClick();
        StorageActivity storage = next(main, StorageActivity.class);
        // The offer list fills in asynchronously after the fragment is attached, so waiting for
        // the fragment alone could leave offer(storage, 0) null.
        idleUntil(() -> storage.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof StorageInfoFragment && offer(storage, 0) != null);
        return storage;
    }

    private static View offer(StorageActivity storage, int position) {
        RecyclerView offers = storage.findViewById(R.id.storage_offer_recycler_view);
        // This gives no holder for a position that is not laid out or bound at the moment, such as
        // during a pending data-set change, so callers get null then.
        RecyclerView.ViewHolder holder = offers.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private File file(int bytes) throws IOException {
        // The name depends only on the size, so two calls with the same size reuse and overwrite
        // one file, for example upload1000 for every thumbnail.
        File file = new File(app.getCacheDir(), "upload" + bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private void upload(MediaType type, int childId, String part, int bytes) throws IOException {
        RequestParams params = new RequestParams();
        // The media server reads the owning child from this JSON header field, for example
        // {"childID":7}.
        params.put(app.getString(R.string.media_properties_header), "{\"childID\":" + childId + "}");
        params.put(part, file(bytes));
        if (type == MediaType.PHOTO) {
            // Only photos carry a 1000-byte thumbnail part, which is why the photo's used space
            // comes to 2,001,000 bytes rather than 2,000,000.
            params.put(app.getString(R.string.thumbnail_header), file(1000));
        }
        awaitUpload(l -> new MediaInteractor(app).uploadMediaFile(type, app.getUserCacheData().getMediaServerUrl(), params, l));
    }

    @Test
    public void storageShowsTheSizesOfTheUploadsAndAnInvitationGivesSpace() throws IOException {
        AuthenticationModel me = signUp("storage-sizes@example.com", "secret1");
        // The name is set so the invitation flow has a full name for this user.
        app.updateUserCacheData((UserModel) await(l -> new UserInteractor().editUser(app, new UserModel("Sue", "Ray"), l)));
        ChildModel child = (ChildModel) await(l -> new ChildInteractor().createNewChild(app,
                new ChildModel("Tom", "MALE", new LocalDate(2021, 3, 4), "MOM"), l));
        upload(MediaType.PHOTO, child.getId(), app.getString(R.string.media_file_header), 2_000_000);
        upload(MediaType.VIDEO, child.getId(), app.getString(R.string.original_media_file_header), 3_000_000);

        MainActivity main = openMenu();
        StorageActivity storage = open(main);
        // The photo counts with its 1000-byte thumbnail; the video has none.
        assertEquals("2 MB", text(storage, R.id.photo_used_space_size_text));
        assertEquals("3 MB", text(storage, R.id.video_used_space_size_text));
        assertEquals("5 GB", text(storage, R.id.total_storage_space_size_text));
        // The chart's data is read through reflection because the test checks the raw byte values
        // behind the slices.
        PieData pie = ReflectionHelpers.getField(storage.findViewById(R.id.storage_chart), "data");
        assertEquals(3, pie.getDataSet().getEntryCount());
        // The photo slice is 2,000,000 plus the 1000-byte thumbnail, and the video slice is
        // 3,000,000.
        assertEquals(2_001_000f, pie.getDataSet().getEntryForIndex(0).getValue(), 1f);
        assertEquals(3_000_000f, pie.getDataSet().getEntryForIndex(1).getValue(), 1f);
        // The free slice is 5,000,000,000 minus the 5,001,000 bytes used. Floats near 5e9 are
        // spaced 512 apart, hence the wider tolerance.
        assertEquals(5_000_000_000f - 5_001_000f, pie.getDataSet().getEntryForIndex(2).getValue(), 1000f);
        assertEquals(4, ((RecyclerView) storage.findViewById(R.id.storage_offer_recycler_view)).getAdapter().getItemCount());

        // Inviting a relative creates an invitation on the server and shares its link.
        offer(storage, 0).findViewById(R.id.invite_friend_btn).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView relations = chooser.getListView();
        // Selects the third relation in the chooser before it is confirmed.
        relations.performItemClick(null, 2, 2);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] share = new Intent[1];
        // The share arrives as a chooser intent after a server round trip. The link is in the
        // wrapped intent's EXTRA_TEXT.
        idleUntil(() -> (share[0] = shadowOf(storage).getNextStartedActivity()) != null);
        String link = ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The offset of 15 is the length of "invite.example/", so the token runs from just after
        // that prefix up to the first '&'. For example, ".../invite.example/ab12&x=1" gives
        // "ab12".
        String token = link.substring(link.indexOf("invite.example/") + 15, link.indexOf('&'));

        signUp("storage-invited@example.com", "secret1");
        app.updateUserCacheData((UserModel) await(l -> new UserInteractor().editUser(app, new UserModel("Ivy", "Ng"), l)));
        await(l -> new RelationshipInteractor().acceptRelationshipInvitation(app, token, l));
        // Switches the app back to the first account, so the reopened storage screen shows the
        // inviter's log.
        app.setUserAccessPreferences(me);

        // The same main screen is reused, and open waits again for the info fragment before the
        // log button is tapped.
        StorageActivity again = open(main);
        offer(again, 0).findViewById(R.id.invitation_log_btn).performClick();
        idleUntil(() -> again.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof StorageInvitationLogFragment);
        RecyclerView log = again.findViewById(R.id.recycler_view);
        idleUntil(() -> log.getChildCount() == 1);
        assertEquals("Ivy Ng", text(again, R.id.name_text));
        // The one accepted invitation lists the invitee's name and the space it added.
        assertEquals("+1 GB", text(again, R.id.storage_log_size_text));
    }

    @Test
    public void aPlanIsBoughtOnlyWhenTheBillingServicePays() {
        signUp("storage-buy@example.com", "secret1");
        StorageActivity storage = open(openMenu());
        // Opening the screen already reports that purchases are unavailable, before any tap.
        assertEquals("Purchases are not available right now.", ShadowToast.getTextOfLatestToast());

        // A tap while the list is being updated, before the row has its position again, does nothing.
        View buy = offer(storage, 1).findViewById(R.id.subscription_purchase_btn);
        ((RecyclerView) storage.findViewById(R.id.storage_offer_recycler_view)).getAdapter().notifyDataSetChanged();
        ShadowToast.reset();
        buy.performClick();
        // The toasts are reset just before the click, so a count of zero shows the click produced
        // no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());

        // The wait ends once the row is bound again, so the next tap goes to a holder with a valid
        // position.
        idleUntil(() -> offer(storage, 1) != null);
        offer(storage, 1).findViewById(R.id.subscription_purchase_btn).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Purchases are not available right now.", ShadowToast.getTextOfLatestToast());
        // Without payment, no subscription plan field appears in the server's storage record.
        assertFalse(serverGet(app, "/storage").contains("storageSubscriptionPlanModel\""));

        BillingClient.payNextPurchaseForTest();
        offer(storage, 1).findViewById(R.id.subscription_purchase_btn).performClick();
        // After payNextPurchaseForTest, the purchase reaches the server as plan id 1, and a dialog
        // then opens on the screen.
        idleUntil(() -> serverGet(app, "/storage").contains("\"storageSubscriptionPlanModel\":{\"id\":1"));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
