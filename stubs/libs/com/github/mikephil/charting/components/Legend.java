// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members the app calls.
package com.github.mikephil.charting.components;

/**
 * A chart's legend. The stand-in never draws it.
 */
public class Legend {

    /**
     * Accepted; the stand-in never draws the legend.
     */
    public void setEnabled(boolean enabled) {
    }
}
