/*
 * Media kinds: photo, video or note.
 */
package com.braribex.mytot.model.utils;

public enum MediaType {
    PHOTO,
    VIDEO,
    NOTE
}
