/*
 * Turns touch gestures on a media view into a single item-click callback. A confirmed single tap
 * and a double tap each call onMediaItemClick and report the event as consumed.
 */
package com.braribex.mytot.app.moment_feed.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
    private FullScreenMediaListener fullScreenMediaListener;

    public VideoGestureListener(FullScreenMediaListener fullScreenMediaListener) {
        this.fullScreenMediaListener = fullScreenMediaListener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        fullScreenMediaListener.onMediaItemClick();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        fullScreenMediaListener.onMediaItemClick();
        return true;
    }
}
