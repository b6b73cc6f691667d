/*
 * Filter scopes: one child, own children, nephews, or friends' children.
 */
package com.braribex.mytot.helper;

public enum FilterType {
        CHILD, ALL_USER_CHILDREN, ALL_USER_NEPHEWS, ALL_FRIENDS_CHILDREN
}
