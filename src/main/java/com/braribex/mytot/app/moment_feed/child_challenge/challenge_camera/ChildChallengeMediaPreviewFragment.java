/*
 * Preview screen after a capture: decodes the JPEG left in CameraResultHolder into a bitmap, shows
 * it, and makes the fragment's toolbar the activity's action bar with back and upload actions.
 * Upload scales the bitmap to at most 1280 px tall, keeping aspect ratio, writes it as JPEG to a
 * cache file named after the capture time, and passes that file in RequestParams to
 * ChildChallengeMediaUploadActivity, which sends the request. Back returns to the camera screen
 * through the back stack.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera.helper.CameraResultHolder;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChildChallengeMediaPreviewFragment extends Fragment {

    private ChildChallengeMediaUploadActivity activity;
    private MediaInteractor mediaInteractor;

    private View view;
    private Bitmap mediaBitmap;
    private Long mediaCreationTime;
    private Toolbar toolbar;
    /**
     * Limit on height in pixels only; width is just scaled along with it, so a wide landscape
     * image can stay wider than 1280.
     */
    private static int compressedPhotoMaxSize = 1280;
    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_child_challenge_media_preview, container, false);
        activity = (ChildChallengeMediaUploadActivity) getActivity();
        mediaInteractor = new MediaInteractor<ChildChallengeMediaUploadActivity>(activity);
        toolbar = view.findViewById(R.id.toolbar_menu);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        byte[] image = CameraResultHolder.getImage();
        // With nothing in the holder, the photo view is left as laid out and mediaBitmap stays
        // null.
        if (image != null) {
            imageView = view.findViewById(R.id.photo);
            imageView.setVisibility(View.VISIBLE);
            mediaBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            // The capture time is kept so each capture gets its own cache file name on upload.
            mediaCreationTime = CameraResultHolder.getCaptureTime();

            imageView.setImageBitmap(mediaBitmap);
        }
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        return view;
    }

    private Bitmap developRotateForEmulator(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.child_challenge_media_preview_toolbar, menu);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
         super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The preview was added with a back-stack entry, so back pops it and the camera
                // fragment returns.
                getActivity().onBackPressed();
                return true;
            case R.id.action_upload:
                uploadChildChallengeMedia();
                return true;
        }
        // Unhandled items return false so the activity can still process them.
        return false;
    }

    private void uploadChildChallengeMedia() {
        RequestParams requestParams = new RequestParams();
        // No separator is added between the cache path, the folder string and the time, so the
        // folder resource must supply them; a capture at time t becomes "<cache><folder>t.jpg".
        File imageFile = new File(getActivity().getCacheDir().getPath() + getString(R.string.child_challenge_media_cache_folder) + mediaCreationTime + ".jpg");
        Bitmap resized = null;
        int oldWidth = mediaBitmap.getWidth();
        int oldHeight = mediaBitmap.getHeight();
        int newWidth;
        int newHeight;
        // Multiplying before dividing keeps integer precision; e.g. 1920 by 2560 gives newWidth
        // 1920*1280/2560 = 960 and newHeight 1280, while 720 by 1280 is kept as is.
        if(oldHeight > compressedPhotoMaxSize) {
            newWidth = oldWidth * compressedPhotoMaxSize / oldHeight;
            newHeight = compressedPhotoMaxSize;
        } else {
            newWidth = oldWidth;
            newHeight = oldHeight;
        }
        // With filter false, scaling samples nearest pixels rather than smoothing.
        resized = Bitmap.createScaledBitmap(mediaBitmap, newWidth, newHeight, false);
        FileOutputStream fos = null;
        boolean isSaved = false;
        try {
            try {
                fos = new FileOutputStream(imageFile);
                // compress reports failure by returning false, and an exception while opening or
                // writing also leaves isSaved false.
                isSaved = resized.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Closing in finally releases the file handle whether or not opening or compressing
            // threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A snapshot that could not be written is not uploaded; the user can tap upload again.
        if (!isSaved) {
            Toast.makeText(activity, R.string.child_challenge_media_save_error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The resource string is the form field name under which the file is sent.
            requestParams.put(getString(R.string.media_file_header), imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The activity owns the request, its progress dialog and the outcome.
        activity.uploadChildChallengeMediaRequest(requestParams);
    }
}
