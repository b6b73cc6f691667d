package com.braribex.mytot.app.app_menu.upload_queue.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Places the child at the bottom of the parent and pads any RecyclerView sibling so its last items
 * can scroll clear of the child.
 */
public class BottomViewBehaviorUploadQueue extends CoordinatorLayout.Behavior<View> {

    public BottomViewBehaviorUploadQueue() {
        super();
    }

    public BottomViewBehaviorUploadQueue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent,
                                   View child,
                                   View dependency) {
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          View child,
                                          View dependency) {
        // Before the parent is laid out, its height and the child's are still zero, so
        // positioning is skipped until then. The child's y is within the parent, so it is placed
        // from the parent's own height, wherever the parent sits in its container.
        if (ViewCompat.isLaidOut(parent)) {
            child.setY(parent.getHeight() - child.getHeight());
            // Bottom padding equals the child's height, e.g. a 56 px child gives the list 56 px of
            // bottom padding.
            dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(), dependency.getPaddingRight(),
                    child.getHeight());
        }
        return false;
    }
}
