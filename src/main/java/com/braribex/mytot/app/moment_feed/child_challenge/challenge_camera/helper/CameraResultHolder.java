/*
 * Static holder that carries the latest camera capture between screens: image bytes, a video file,
 * the camera's native capture size, a capture time, and a width and height. Every field is
 * process-wide, so the code that sets a value and the code that reads it share one copy, and a
 * later set replaces the earlier one. dispose resets the image, native size, time and both
 * dimensions to null or zero, but leaves the video field unchanged.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera.helper;

import com.wonderkiln.camerakit.Size;

import java.io.File;

public class CameraResultHolder {
    private static byte[] image;
    private static File video;
    private static Size nativeCaptureSize;
    private static long captureTime;
    private static int height;
    private static int width;

    public static void setImage(byte[] image) {
        CameraResultHolder.image = image;
    }

    public static byte[] getImage() {
        return image;
    }

    public static void setVideo(File video) {
        CameraResultHolder.video = video;
    }

    public static File getVideo() {
        return video;
    }

    public static void setNativeCaptureSize(Size nativeCaptureSize) {
        CameraResultHolder.nativeCaptureSize = nativeCaptureSize;
    }

    public static Size getNativeCaptureSize() {
        return nativeCaptureSize;
    }

    public static void setCaptureTime(long captureTime) {
        CameraResultHolder.captureTime = captureTime;
    }

    public static long getCaptureTime() {
        return captureTime;
    }

    public static void dispose() {
        setImage(null);
        setNativeCaptureSize(null);
        setCaptureTime(0L);
        setSize(0, 0);
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setSize(int width, int height) {
        CameraResultHolder.width = width;
        CameraResultHolder.height = height;
    }
}
