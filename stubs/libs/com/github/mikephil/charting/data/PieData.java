// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members the app calls.
package com.github.mikephil.charting.data;

/**
 * The data a pie chart draws: one data set.
 */
public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Returns the data set.
     */
    public PieDataSet getDataSet() {
        return dataSet;
    }
}
