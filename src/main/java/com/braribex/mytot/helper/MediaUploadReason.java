/*
 * Says whether a media upload is for the moment feed or a child milestone.
 */
package com.braribex.mytot.helper;

public enum MediaUploadReason {
    MOMENT_FEED, CHILD_MILESTONE
}
