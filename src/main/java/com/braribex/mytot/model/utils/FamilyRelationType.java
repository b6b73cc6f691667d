/*
 * Five family relation kinds, including undefined.
 */
package com.braribex.mytot.model.utils;

public enum FamilyRelationType {
    MOM,
    DAD,
    OTHER,
    FRIEND,
    UNDEFINED
}
