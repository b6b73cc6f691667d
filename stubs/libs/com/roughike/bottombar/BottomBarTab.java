// Stand-in for the BottomBar library (com.roughike.bottombar), which is not served: only the members the app calls.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tab of a {@link BottomBar}: its title text, followed by the badge count when it has one.
 * An unselected tab is dimmed.
 */
public class BottomBarTab extends TextView {
    private static final float UNSELECTED_ALPHA = 0.6f;

    private CharSequence title;

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : UNSELECTED_ALPHA);
    }

    /**
     * Shows the count after the title, as in "Notifications (3)".
     */
    public void setBadgeCount(int count) {
        if (title == null) {
            title = getText();
        }
        setText(title + " (" + count + ")");
    }

    /**
     * Shows the title alone again.
     */
    public void removeBadge() {
        if (title != null) {
            setText(title);
            title = null;
        }
    }
}
