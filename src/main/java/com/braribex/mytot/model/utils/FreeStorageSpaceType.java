/*
 * Free grant kinds, parsed by name from FreeStorageSpaceModel's type string.
 */
package com.braribex.mytot.model.utils;

public enum FreeStorageSpaceType {
    INITIAL,
    GIFT,
    INVITATION
}
