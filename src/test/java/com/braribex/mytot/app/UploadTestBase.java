package com.braribex.mytot.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.MomentInteractor;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentListModel;
import com.braribex.mytot.model.MomentModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;

/**
 * The uploads' tests: a signed-up parent with a child on the stub server, and the phone's gallery
 * as Robolectric's MediaStore holding real files under DCIM.
 */
public abstract class UploadTestBase extends AppTestBase {
    protected ChildModel child;
    protected String email;
    protected String token;

    @Before
    public void setUpParentAndGallery() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        email = getClass().getSimpleName() + System.nanoTime() + "@example.com";
        token = signUp(email, "secret1").getAccessToken();
        child = await(l -> new ChildInteractor().createNewChild(app,
                new ChildModel("Tom", "MALE", new LocalDate(2020, 1, 1), "MOM"), l));
    }

    /** Opens the gallery as the moment feed's add button does, and waits for the grid. */
    protected GalleryActivity openGallery(Integer momentId, int rows) {
        Intent intent = new Intent(app, GalleryActivity.class)
                .putExtra("media_upload_reason_key", MediaUploadReason.MOMENT_FEED)
                .putExtra("current_moment_id_key", momentId)
                .putExtra("child_key", child);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idleUntil(() -> gallery.getAdapter().getItemCount() == rows);
        return gallery;
    }

    protected static View row(GalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Calls the stub server as the app would, with the user's token; gives the answer's bytes. */
    protected byte[] http(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.base_url_release) + path)
                .openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
    /** The child's moments as the server now holds them. */
    protected List<MomentModel> moments() {
        MomentListModel list = await(l -> new MomentInteractor(app).getMomentsDataByChild(child.getId(), null, 0, l));
        return list.getMomentModels();
    }

    /** Puts a real JPEG photo taken at the given time into the phone's camera folder. */
    protected void addPhoto(String name, long dateTaken) throws Exception {
        addPhoto(name, dateTaken, 64, 48);
    }

    /** Puts a real JPEG photo of the given size into the phone's camera folder. */
    protected void addPhoto(String name, long dateTaken, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new Random(width).ints(width * height).toArray();
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/jpeg", dateTaken, jpeg.toByteArray(),
                jpeg.size(), null);
    }

    /** Puts a video into the camera folder; the gallery reads only its MediaStore metadata. */
    protected void addVideo(String name, long dateTaken, long size) throws Exception {
        addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "video/mp4", dateTaken, new byte[2048], size, 65000L);
    }

    private void addFile(Uri collection, String name, String type, long dateTaken, byte[] bytes, long size,
                         Long duration) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        values.put("datetaken", dateTaken);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put("duration", duration);
        Uri uri = resolver.insert(collection, values);
        assertNotNull(uri);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        // The fake store renames the file and leaves the type out: the gallery reads both.
        values.clear();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, duration == null ? 1 : 3);
        resolver.update(uri, values, null, null);
    }
}
