// Stand-in for CameraKit 0.13 (com.wonderkiln.camerakit), which is not served: only the members the app calls.
package com.wonderkiln.camerakit;

/**
 * A camera's capture size. The app only keeps a reference to one, so this is a type only.
 */
public class Size {
}
