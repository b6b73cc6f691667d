/*
 * Sources from which the full-screen media view can be opened.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view;

public enum FullScreenReason {
    MOMENT_FEED,
    CHILD_MILESTONE_FEED,
    NOTIFICATION_FEED,
    APP_NOTIFICATION,
}
