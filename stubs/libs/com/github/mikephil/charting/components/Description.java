// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members the app calls.
package com.github.mikephil.charting.components;

/**
 * A chart's description text. The stand-in never draws it.
 */
public class Description {

    /**
     * Accepted; the stand-in never draws the description.
     */
    public void setEnabled(boolean enabled) {
    }
}
