package com.braribex.mytot.app.moment_feed;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.GridMediaFeedFragment;
import com.braribex.mytot.custom_view.dialog.media_settings_dialog.MediaSettingItem;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.MomentInteractor;
import com.braribex.mytot.model.ChildListModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.utils.MomentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * A parent with one child whose moments are put on the stub server the way the app uploads them,
 * and the child's moment feed opened as MainActivity opens it.
 * A tall screen shows the whole of a short feed.
 */
@Config(qualifiers = "w360dp-h1400dp")
public abstract class MomentFeedTestBase extends AppTestBase {
    protected ChildModel child;
    protected String token;
    /** The intent that the feed started the viewer with. */
    protected Intent viewerIntent;

    /** Signs a parent up, creates a child born a year ago and reads it back from the child list. */
    protected void newParentWithChild(String email) {
        token = signUp(email, "secret1").getAccessToken();
        await(l -> new ChildInteractor().createNewChild(app,
                new ChildModel("Mia", "FEMALE", LocalDate.now().minusYears(1), "MOM"), l));
        child = ((ChildListModel) await(l -> new ChildInteractor().getUserChildren(app, l))).getChildModels().get(0);
    }

    /**
     * Marks a file of the child as uploaded, as the upload queue leaves the phone gallery's row.
     * Returns the database that holds the row.
     */
    protected SQLiteDatabase markUploaded(String filename) {
        ContentValues uploaded = new ContentValues();
        uploaded.put("user_id", app.getUserCacheData().getId());
        uploaded.put("child_id", child.getId());
        uploaded.put("filename", filename);
        SQLiteDatabase database = new MyTotDbHelper(app).getWritableDatabase();
        database.insert("media_upload", null, uploaded);
        return database;
    }

    protected int createMoment(String caption) {
        return ((MomentModel) await(l -> new MomentInteractor(app).createMoment(MomentType.FILE, caption, child.getId(), l))).getId();
    }

    protected void uploadNote(Integer momentId, String text, DateTime date) {
        await(l -> new MediaInteractor(app).uploadNote(new NoteModel(momentId, text, date, child.getId(), "PARENT"),
                child.getMediaServerUrl(), l));
    }

    /** Posts a photo or video to the child's media server as the app's upload queue does. */
    protected void uploadFile(int momentId, boolean video, DateTime date) throws IOException {
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String properties = "{\"childID\":" + child.getId() + ",\"momentID\":" + momentId + ",\"creationDate\":\""
                + date + "\",\"privacyAccess\":\"FAMILY\"" + (video ? ",\"videoDuration\":\"1000\"" : "") + "}";
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media_properties\"\r\n\r\n"
                + properties + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                + (video ? "original_media_file\"; filename=\"clip.mp4" : "media_file\"; filename=\"pic.jpg")
                + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(video ? new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'} : png());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = http(child.getMediaServerUrl() + (video ? "/upload/video" : "/upload/photo"),
                "multipart/form-data; boundary=" + boundary, body.toByteArray());
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("upload " + connection.getResponseCode());
        }
    }

    /** Sends a POST (or a GET when body is null) to the stub server with the session's header. */
    protected String request(String url, String json) throws IOException {
        HttpURLConnection connection = http(url, "application/json",
                json == null ? null : json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private HttpURLConnection http(String url, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty(app.getString(R.string.auth_token_header_key),
                app.getString(R.string.auth_token_header_value) + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }

    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Opens the child's feed as MainActivity opens it on OPEN_MOMENT_FEED and waits for the grid. */
    protected GridMediaFeedFragment openFeed() {
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_MOMENT_FEED)
                .putExtra("child_key", child);
        return waitForFeed(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    private GridMediaFeedFragment waitForFeed(MainActivity main) {
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof GridMediaFeedFragment
                && feedShown((GridMediaFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_place)));
        return (GridMediaFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    /** The texts that the views under root show, one a line. */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView && root.isShown()) {
            out.append(((TextView) root).getText()).append('\n');
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Starts MainActivity as the splash screen does and taps the child's row in the chooser. */
    protected GridMediaFeedFragment openFeedFromChooser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        RecyclerView children = main.findViewById(R.id.recycler_view);
        idleUntil(() -> children.getChildCount() == 2);
        children.getChildAt(1).performClick();
        return waitForFeed(main);
    }

    /** True once the grid's items or the empty-feed info are shown. */
    protected static boolean feedShown(GridMediaFeedFragment feed) {
        View view = feed.getView();
        return view != null && view.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && (grid(feed).getAdapter().getItemCount() > 0 || view.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
    }

    protected static RecyclerView grid(GridMediaFeedFragment feed) {
        return feed.getView().findViewById(R.id.recycler_view);
    }

    /** Taps the nth (from 0) media cell of the grid with that view (a thumbnail or a note) and opens the viewer. */
    protected FullScreenMediaFeedActivity openViewer(GridMediaFeedFragment feed, int viewId, int nth) {
        for (int i = 0; i < grid(feed).getChildCount(); i++) {
            View cell = grid(feed).getChildAt(i).findViewById(viewId);
            if (cell != null && nth-- == 0) {
                cell.performClick();
                viewerIntent = shadowOf(feed.getActivity()).getNextStartedActivityForResult().intent;
                return Robolectric.buildActivity(FullScreenMediaFeedActivity.class, viewerIntent).setup().get();
            }
        }
        throw new AssertionError("no such cell");
    }

    /** Opens the viewer's settings sheet and picks the entry of that title. */
    protected void pickSetting(FullScreenMediaFeedActivity viewer, int title) {
        viewer.findViewById(R.id.media_settings_btn).performClick();
        ListView list = listIn(viewer.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MediaSettingItem) list.getAdapter().getItem(i)).getTitle().equals(app.getString(title))) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no setting " + app.getString(title));
    }

    /** Opens the menu of the moment whose caption the feed shows and picks the item of that title. */
    protected void pickMomentMenuItem(GridMediaFeedFragment feed, String caption, int title) {
        for (int i = 0; i < grid(feed).getChildCount(); i++) {
            View row = grid(feed).getChildAt(i);
            TextView captionText = row.findViewById(R.id.caption_text);
            if (captionText != null && caption.equals(captionText.getText().toString())) {
                row.findViewById(R.id.settings_btn).performClick();
                ListView list = listIn(shadowOf(app).getLatestPopupWindow().getContentView());
                for (int item = 0; item < list.getAdapter().getCount(); item++) {
                    if (app.getString(title).equals(((MenuItem) list.getAdapter().getItem(item)).getTitle().toString())) {
                        list.performItemClick(null, item, 0);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no moment " + caption);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
