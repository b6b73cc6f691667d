/*
 * A moment is either a file or a note.
 */
package com.braribex.mytot.model.utils;

public enum MomentType {
    FILE,
    NOTE
}
