// Stand-in for CameraKit's camera view (com.camerakit), which is not served: a camera is a device; only the members the app calls.
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A camera preview with no camera behind it: it shows a plain grey frame while resumed, and a
 * capture is that frame at the view's size, as JPEG bytes.
 */
public class CameraKitView extends View {
    private static final int FRAME_COLOR = Color.DKGRAY;

    private static final int DEFAULT_SIZE = 480;

    private static final int JPEG_QUALITY = 90;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean previewing;

    /**
     * Receives a captured image.
     */
    public interface ImageCallback {
        /**
         * @param view the view that captured the image
         * @param jpeg the image, as JPEG bytes
         */
        void onImage(CameraKitView view, byte[] jpeg);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Accepted; there is no camera to open.
     */
    public void onStart() {
    }

    /**
     * Starts the preview.
     */
    public void onResume() {
        previewing = true;
        setBackgroundColor(FRAME_COLOR);
    }

    /**
     * Stops the preview.
     */
    public void onPause() {
        previewing = false;
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Accepted; there is no camera to release.
     */
    public void onStop() {
    }

    /**
     * Accepted; the stand-in needs no camera permission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * While the preview runs, hands the callback the current frame as JPEG bytes, later on the
     * main thread; otherwise does nothing.
     */
    public void captureImage(final ImageCallback callback) {
        if (!previewing) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : DEFAULT_SIZE,
                getHeight() > 0 ? getHeight() : DEFAULT_SIZE, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        frame.recycle();
        final byte[] bytes = jpeg.toByteArray();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onImage(CameraKitView.this, bytes);
            }
        });
    }
}
