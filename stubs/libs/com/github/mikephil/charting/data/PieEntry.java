// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members the app calls.
package com.github.mikephil.charting.data;

/**
 * One slice's value.
 */
public class PieEntry {
    private final float value;

    public PieEntry(float value) {
        this.value = value;
    }

    /**
     * Returns the slice's value.
     */
    public float getValue() {
        return value;
    }
}
