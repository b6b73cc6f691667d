// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a pie with their colours (entry i takes colour i, the colours repeating when
 * fewer) and the space between slices.
 */
public class PieDataSet {
    private final List<PieEntry> entries;

    private final List<Integer> colors = new ArrayList<>();

    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        colors.add(Color.GRAY);
    }

    /**
     * Returns the number of entries.
     */
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Returns the entry at the given index.
     */
    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /**
     * Sets the slice colours, in entry order.
     */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /**
     * Returns the colour of the entry at the given index.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /**
     * Sets the space between slices at the rim, in dp.
     */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    /**
     * Returns the space between slices at the rim, in dp.
     */
    public float getSliceSpace() {
        return sliceSpace;
    }

    /**
     * Accepted; the stand-in draws no icons.
     */
    public void setDrawIcons(boolean enabled) {
    }

    /**
     * Accepted; the stand-in draws no icons.
     */
    public void setIconsOffset(MPPointF offset) {
    }

    /**
     * Accepted; the stand-in draws no values.
     */
    public void setDrawValues(boolean enabled) {
    }

    /**
     * Accepted; the stand-in highlights no slice.
     */
    public void setSelectionShift(float shift) {
    }
}
