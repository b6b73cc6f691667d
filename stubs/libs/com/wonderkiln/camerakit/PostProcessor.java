// Stand-in for CameraKit 0.13 (com.wonderkiln.camerakit), which is not served: only the members the app calls.
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Turns a captured JPEG upright (by its EXIF orientation), crops its centre to the crop ratio and
 * encodes it again as JPEG.
 */
public class PostProcessor {
    private final byte[] picture;

    private int jpegQuality = 100;

    private AspectRatio cropOutput;

    public PostProcessor(byte[] picture) {
        this.picture = picture;
    }

    /**
     * Sets the quality (0-100) of the JPEG that {@link #getJpeg()} returns.
     */
    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    /**
     * Accepted; only the back camera is stood in, and its image is never mirrored.
     */
    public void setFacing(int facing) {
    }

    /**
     * Sets the width to height ratio of the centre crop; a ratio with a zero side crops nothing.
     */
    public void setCropOutput(AspectRatio cropOutput) {
        this.cropOutput = cropOutput;
    }

    /**
     * Returns the upright, cropped image as JPEG bytes, or the given bytes when they are no image.
     */
    public byte[] getJpeg() {
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        if (bitmap == null) {
            return picture;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(readRotation());
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                rotation, true);
        int width = upright.getWidth();
        int height = upright.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (cropOutput != null && cropOutput.getX() > 0 && cropOutput.getY() > 0) {
            // Keep the side that is short for the ratio whole, and cut the other one.
            if ((long) width * cropOutput.getY() > (long) height * cropOutput.getX()) {
                cropWidth = (int) Math.max(1, (long) height * cropOutput.getX() / cropOutput.getY());
            } else {
                cropHeight = (int) Math.max(1, (long) width * cropOutput.getY() / cropOutput.getX());
            }
        }
        Bitmap cropped = Bitmap.createBitmap(upright, (width - cropWidth) / 2,
                (height - cropHeight) / 2, cropWidth, cropHeight);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, jpegQuality, jpeg);
        return jpeg.toByteArray();
    }

    private int readRotation() {
        try {
            int orientation = new ExifInterface(new ByteArrayInputStream(picture)).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
