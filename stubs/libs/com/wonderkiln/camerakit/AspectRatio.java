// Stand-in for CameraKit 0.13 (com.wonderkiln.camerakit), which is not served: only the members the app calls.
package com.wonderkiln.camerakit;

/**
 * A width to height ratio, x:y.
 */
public final class AspectRatio {
    private final int x;

    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the ratio x:y.
     */
    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }
}
