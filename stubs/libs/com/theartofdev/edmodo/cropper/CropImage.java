// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), which is not served: only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts {@link CropImageActivity} for an image and reads its answer. The stand-in does not crop:
 * the answer is a copy of the picked image.
 */
public final class CropImage {
    /** The request code the app starts the crop activity with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** The result code of a crop that failed; its {@link ActivityResult#getError()} tells why. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE_URI = "com.theartofdev.edmodo.cropper.SOURCE_URI";

    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";

    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    /**
     * Returns a builder of the crop activity's intent for the given image.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Reads the crop activity's answer, or returns null when it sent none (cancelled).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /**
     * Builds the intent that starts {@link CropImageActivity}. The crop options are accepted and
     * not applied, since the stand-in returns the whole image.
     */
    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Accepts the crop window's shape.
         */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        /**
         * Accepts the crop window's aspect ratio.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            return this;
        }

        /**
         * Returns the intent that starts {@link CropImageActivity} for the image.
         */
        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class).putExtra(EXTRA_SOURCE_URI, source);
        }
    }

    /**
     * The crop activity's answer: the resulting image's Uri, or the error that stopped it.
     */
    public static final class ActivityResult {
        private final Uri uri;

        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * Returns the resulting image's file Uri, or null after an error.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * Returns the error that stopped the crop, or null.
         */
        public Exception getError() {
            return error;
        }
    }
}
