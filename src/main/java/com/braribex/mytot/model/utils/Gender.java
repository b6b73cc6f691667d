/*
 * Two gender values used across the model.
 */
package com.braribex.mytot.model.utils;

public enum Gender {
    MALE,
    FEMALE
}
