/*
 * Four states of a child milestone: wait, done, decline, delete.
 */
package com.braribex.mytot.model.utils;

public enum ChildMilestoneState {
    WAIT,
    DONE,
    DECLINE,
    DELETE
}
