// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), which is not served: only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Answers at once, without a screen: copies the image given by {@link CropImage.ActivityBuilder}
 * into a file in the cache directory and returns RESULT_OK with that file's Uri, or
 * {@link CropImage#CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE} with the error when the image cannot
 * be read. The image is not cropped.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        File output = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        Intent result = new Intent();
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(output));
            setResult(RESULT_OK, result);
        } catch (IOException | SecurityException e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
