/*
 * Actions the full-screen media view can perform right after opening.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view;

public enum FullScreenMediaOnStartAction {
    OPEN_COMMENTS,
    CHANGE_PRIVACY,
}
