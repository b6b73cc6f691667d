// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), which is not served: only the members the app calls.
package com.theartofdev.edmodo.cropper;

/**
 * Holds the crop shape type that {@link CropImage.ActivityBuilder} accepts; the cropping view
 * itself is not stood in, since the app never shows it.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /** The shape of the crop window. */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
