package com.braribex.mytot.app.moment_feed.helper;

import android.view.View;

/**
 * Callbacks from a media item shown in the moment feed.
 */
public interface FullScreenMediaListener {
    /**
     * Receives the view that displays the media, along with its page position.
     */
    void onMediaViewReady(View mediaView, int position);
    void onMediaItemClick();
}
