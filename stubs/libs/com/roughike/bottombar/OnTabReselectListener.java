// Stand-in for the BottomBar library (com.roughike.bottombar), which is not served: only the members the app calls.
package com.roughike.bottombar;

/**
 * Told when the selected {@link BottomBar} tab is clicked again.
 */
public interface OnTabReselectListener {
    /**
     * @param tabId the view id of the selected tab
     */
    void onTabReSelected(int tabId);
}
