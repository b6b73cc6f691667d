/*
 * Camera screen for ChildChallengeMediaUploadActivity: a CameraKitView with a capture button.
 * Fragment lifecycle and permission callbacks are forwarded to the camera view so it opens and
 * releases the camera along with the fragment. Releasing the button captures a frame, crops it to
 * the view's aspect ratio as a JPEG, and stores it with its capture time in CameraResultHolder.
 * The activity then opens the preview screen, which reads that holder.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.camerakit.CameraKitView;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera.helper.CameraResultHolder;
import com.braribex.mytot.custom_view.StatusBar;
import com.wonderkiln.camerakit.AspectRatio;
import com.wonderkiln.camerakit.CameraKit;
import com.wonderkiln.camerakit.PostProcessor;

public class ChildChallengeCameraFragment extends Fragment {
    private View view;

    private CameraKitView camera;

    private ChildChallengeMediaUploadActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_child_challenge_camera, container, false);
        StatusBar.changeStatusBarColor(getActivity(), R.color.camera_color_primary_dark);

        // The cast ties this fragment to ChildChallengeMediaUploadActivity, whose
        // openMediaPreviewScreen is called after each capture.
        activity = (ChildChallengeMediaUploadActivity) getActivity();

        initCamera();

        initCaptureButton();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        camera.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.onResume();
    }

    @Override
    public void onPause() {
        // The camera is paused before super.onPause (and stopped before super.onStop), the reverse
        // of the start and resume order, so it is released before the fragment's own teardown.
        camera.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        camera.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the camera view gets the outcome of the permission request made for it.
        camera.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initCamera() {
        camera = view.findViewById(R.id.camera);
    }

    private void initCaptureButton() {
        View cameraButton = view.findViewById(R.id.capture_button);
        cameraButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scale feedback runs for every event, but capture only on ACTION_UP, so one press
                // gives one capture when the finger lifts; the position of the lift is not
                // checked.
                handleViewTouchFeedback(v, event);
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // get image
                    camera.captureImage(
                            new CameraKitView.ImageCallback() {
                                @Override
                                public void onImage(CameraKitView cameraKitView, byte[] imageRaw) {
                                    imageCaptured(cameraKitView, imageRaw);
                                }
                            }
                    );
                }
                // Returning true consumes the gesture, so the view keeps receiving the later
                // events of the same touch, including the ACTION_UP that triggers capture.
                return true;
            }
        });
    }

    /**
     * The return value is always true and the caller ignores it; actions other than down and up
     * start no animation.
     */
    boolean handleViewTouchFeedback (View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case (MotionEvent.ACTION_DOWN): {
                touchDownAnimation(v);
                return true;
            }
            case (MotionEvent.ACTION_UP): {
                touchUpAnimation(v);
                return true;
            }
            default: {
                return true;
            }
        }
    }

    void touchDownAnimation(View view) {
        // Shrinks to 88 percent over 300 ms; the overshoot interpolator passes the target slightly
        // before settling, giving a pressed bounce.
        view.animate()
                .scaleX(0.88f)
                .scaleY(0.88f)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

    void touchUpAnimation(View view) {
        view.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

    public void imageCaptured(CameraKitView cameraKitView, byte[] imageRaw) {
        // The time is taken when the image arrives; the preview uses it as the creation time and
        // as the cache file name for the upload.
        long captureTime = System.currentTimeMillis() ;

        // Any earlier capture is cleared before the new one is stored.
        CameraResultHolder.dispose();
        // Cropping to the view's own size makes the saved image match the visible frame, e.g. a
        // 1080 by 1920 view asks for a 1080:1920 (9:16) crop.
        imageRaw = cropImage(imageRaw, cameraKitView.getWidth(), cameraKitView.getHeight());

        CameraResultHolder.setImage(imageRaw);
        CameraResultHolder.setCaptureTime(captureTime);

        // The holder must be filled before this call, because the preview reads it in its
        // onCreateView.
        activity.openMediaPreviewScreen();
    }

    private byte[] cropImage(byte[] inputImageRaw, int cameraWidth, int cameraHeight) {
        PostProcessor postProcessor = new PostProcessor(inputImageRaw);
        // Quality 100 keeps re-encoding loss low; the preview scales and compresses again before
        // upload.
        postProcessor.setJpegQuality(100);
        postProcessor.setFacing(CameraKit.Constants.FACING_BACK);
        postProcessor.setCropOutput(AspectRatio.of(cameraWidth, cameraHeight));
        return postProcessor.getJpeg();
    }
}
