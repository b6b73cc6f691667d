// Stand-in for CameraKit 0.13 (com.wonderkiln.camerakit), which is not served: only the members the app calls.
package com.wonderkiln.camerakit;

/**
 * CameraKit's constants.
 */
public final class CameraKit {

    private CameraKit() {
    }

    /**
     * Constants of camera settings.
     */
    public static final class Constants {
        /** The camera on the back of the device. */
        public static final int FACING_BACK = 0;

        private Constants() {
        }
    }
}
