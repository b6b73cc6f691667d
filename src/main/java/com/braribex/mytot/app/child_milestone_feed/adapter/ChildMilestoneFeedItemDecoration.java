package com.braribex.mytot.app.child_milestone_feed.adapter;

import android.content.Context;

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;

/**
 * Spacing of the milestone cards: offsets in dp per item layout, set with addItemViewType.
 */
public class ChildMilestoneFeedItemDecoration extends FlexibleItemDecoration {

    public ChildMilestoneFeedItemDecoration(Context context) {
        super(context);
    }
}
