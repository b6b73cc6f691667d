package com.braribex.mytot.custom_view;

import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Presets of the crop screen used for avatars: a square picture, cropped through a rectangle or
 * an oval frame.
 */
public class AppCropImageView {

    /**
     * Crop screen for a child's avatar: a square rectangle frame.
     */
    public static CropImage.ActivityBuilder getCropRectangleImageActivity(Uri source) {
        return getCropImageActivity(source, CropImageView.CropShape.RECTANGLE);
    }

    /**
     * Crop screen for the user's avatar: a round frame over a square picture.
     */
    public static CropImage.ActivityBuilder getCropOvalImageActivity(Uri source) {
        return getCropImageActivity(source, CropImageView.CropShape.OVAL);
    }

    private static CropImage.ActivityBuilder getCropImageActivity(Uri source,
                                                                  CropImageView.CropShape shape) {
        return CropImage.activity(source)
                .setCropShape(shape)
                .setAspectRatio(1, 1);
    }
}
