// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members the app calls.
package com.github.mikephil.charting.utils;

/**
 * A point, x and y.
 */
public class MPPointF {
    public float x;

    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
