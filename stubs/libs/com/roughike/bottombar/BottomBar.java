// Stand-in for the BottomBar library (com.roughike.bottombar), which is not served: only the members the app calls.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs at the bottom of the screen. Its tabs are the {@link BottomBarTab} child views
 * declared inside it in the layout; they share the width equally and the first one starts
 * selected. A click on another tab selects it and tells the select listener; a click on the
 * selected tab tells the reselect listener.
 */
public class BottomBar extends LinearLayout {
    private final ShySettings shySettings = new ShySettings(this);

    private BottomBarTab selectedTab;

    private OnTabSelectListener onTabSelectListener;

    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Each added tab gets an equal share of the width and reacts to clicks.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof BottomBarTab)) {
            return;
        }
        final BottomBarTab tab = (BottomBarTab) child;
        LayoutParams params = (LayoutParams) tab.getLayoutParams();
        params.width = 0;
        params.weight = 1;
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab == selectedTab) {
                    if (onTabReselectListener != null) {
                        onTabReselectListener.onTabReSelected(tab.getId());
                    }
                } else {
                    selectTab(tab);
                }
            }
        });
        tab.setSelected(selectedTab == null);
        if (selectedTab == null) {
            selectedTab = tab;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shySettings.applyPosition();
    }

    /**
     * Sets the listener told of each newly selected tab.
     *
     * @param listener            the listener
     * @param shouldFireInitially whether the listener is told at once of the tab selected now
     */
    public void setOnTabSelectListener(OnTabSelectListener listener, boolean shouldFireInitially) {
        onTabSelectListener = listener;
        if (shouldFireInitially && selectedTab != null) {
            listener.onTabSelected(selectedTab.getId());
        }
    }

    /**
     * Sets the listener told when the selected tab is clicked again.
     */
    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    /**
     * Selects the tab with the given id and tells the select listener, unless it is already
     * selected.
     */
    public void selectTabWithId(int tabId) {
        BottomBarTab tab = getTabWithId(tabId);
        if (tab != selectedTab) {
            selectTab(tab);
        }
    }

    /**
     * Returns the tab with the given view id, or null.
     */
    public BottomBarTab getTabWithId(int tabId) {
        return findViewById(tabId);
    }

    /**
     * Returns the settings that slide the bar out of sight and back.
     */
    public ShySettings getShySettings() {
        return shySettings;
    }

    private void selectTab(BottomBarTab tab) {
        selectedTab.setSelected(false);
        tab.setSelected(true);
        selectedTab = tab;
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }
}
