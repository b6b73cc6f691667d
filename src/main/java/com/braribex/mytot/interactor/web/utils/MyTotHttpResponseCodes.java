/*
 * Named HTTP status codes to compare a response status against. UNAUTHORIZED, 401, is the standard
 * HTTP code. Every other value lies in the 462–482 range, which holds no registered HTTP status,
 * so each one is a custom code for one specific rejection reason.
 */
package com.braribex.mytot.interactor.web.utils;

public class MyTotHttpResponseCodes {

    public static final int UNAUTHORIZED = 401;

    /**
     * Each custom code is a distinct integer, and 466, 476 and 480 are unused, so a new code must
     * not reuse a taken value.
     */
    public static final int USERNAME_IS_BUSY = 462;
    public static final int USERNAME_IS_NOT_EXIST = 463;
    public static final int USERNAME_OR_PASSWORD_INVALID = 464;
    public static final int PASSWORD_INVALID = 465;
    public static final int USER_ALREADY_HAVE_PARTNER = 467;
    public static final int TARGET_USER_ALREADY_HAVE_PARTNER = 468;
    public static final int RELATION_REQUEST_ALREADY_SENT = 469;
    public static final int RELATION_ALREADY_ACCEPTED = 470;
    public static final int ONLY_FRIEND_RELATION_ALLOWED = 471;
    public static final int ONLY_FAMILY_RELATION_ALLOWED = 472;
    public static final int FAMILIES_RELATION_MISMATCH = 473;
    public static final int RELATION_NOT_EXIST = 474;
    public static final int INVITATION_TOKEN_EXPIRED = 475;
    public static final int FAMILY_ACCESS_ERROR = 477;
    public static final int INSUFFICIENT_STORAGE_ERROR = 478;
    public static final int NOTIFICATION_EXPIRED = 479;
    public static final int VIDEO_CONVERTING_NOT_FINISHED = 481;
    public static final int CHILD_CHALLENGE_CONVERTING_NOT_FINISHED = 482;

}
