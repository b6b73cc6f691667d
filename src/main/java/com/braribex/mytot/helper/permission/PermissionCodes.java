/*
 * Holds the request code sent with the storage permission request, so the permission result
 * callback can match it.
 */
package com.braribex.mytot.helper.permission;

public class PermissionCodes {
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 23;
}
