// Stand-in for the BottomBar library (com.roughike.bottombar), which is not served: only the members the app calls.
package com.roughike.bottombar;

/**
 * Told when a {@link BottomBar} tab becomes the selected one.
 */
public interface OnTabSelectListener {
    /**
     * @param tabId the view id of the newly selected tab
     */
    void onTabSelected(int tabId);
}
