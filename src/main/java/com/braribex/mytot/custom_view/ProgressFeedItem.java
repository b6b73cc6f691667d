package com.braribex.mytot.custom_view;

import android.view.View;

import com.braribex.mytot.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Row with a spinner that the adapter shows at the end of a list while the next page loads.
 */
public class ProgressFeedItem extends AbstractFlexibleItem<ProgressFeedItem.ViewHolder> {

    @Override
    public int getLayoutRes() {
        return R.layout.item_progress_feed;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Nothing to bind: the layout holds only the spinner.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
    }

    /**
     * Only the same instance is equal, so the adapter finds exactly the row it added.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    static final class ViewHolder extends FlexibleViewHolder {
        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
