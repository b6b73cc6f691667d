package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import android.content.Context;

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;

/**
 * Spacing of the moment feed grid: offsets in dp per item layout, set with addItemViewType, and
 * equal gaps between the columns.
 */
public class GridMediaFeedItemDecoration extends FlexibleItemDecoration {

    public GridMediaFeedItemDecoration(Context context) {
        super(context);
    }
}
