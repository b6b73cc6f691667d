package com.braribex.mytot.app.app_menu.upload_queue.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps around and between the cells of a grid, the outer edges included.
 */
public class UploadQueueItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    /**
     * @param spanCount the number of columns of the grid
     * @param spacing   the gap in pixels
     */
    public UploadQueueItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = params.getSpanIndex();
        // Each cell takes its share of the gaps, so that all cells keep the same width.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + params.getSpanSize()) * spacing / spanCount;
        if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
