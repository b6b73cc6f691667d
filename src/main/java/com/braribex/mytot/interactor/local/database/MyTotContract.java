/*
 * Names the SQLite tables and columns of the local cache, one nested class per table, for use by
 * the database helper that creates and fills them. Each nested class inherits _ID ("_id") and
 * _COUNT from BaseColumns. Media hides _ID with "media_id", so its key column has a different name
 * from the other tables. The class holds only constants and cannot be instantiated.
 */
package com.braribex.mytot.interactor.local.database;

import android.provider.BaseColumns;

public class MyTotContract {
    /**
     * The private constructor stops instantiation, so only the static constants are used.
     */
    private MyTotContract() {}

    public static class MediaUpload implements BaseColumns {
        public static final String TABLE_NAME = "media_upload";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_MOMENT_ID = "moment_id";
        public static final String COLUMN_MEDIA_SERVER_SITE = "media_server_site";
        public static final String COLUMN_MEDIA_TYPE = "media_type";
        public static final String COLUMN_FILENAME = "filename";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_DATE_TAKEN = "date_taken";
        public static final String COLUMN_VIDEO_DURATION = "video_duration";
        public static final String COLUMN_CHILD_ID = "child_id";
        public static final String COLUMN_PRIVACY = "privacy";
        public static final String COLUMN_UPLOAD_ID = "upload_id";
        public static final String COLUMN_UPLOAD_STATE = "upload_state";
    }

    public static class Child implements BaseColumns {
        public static final String TABLE_NAME = "child";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_GENDER = "gender";
        public static final String COLUMN_BIRTHDAY = "birthday";
        public static final String COLUMN_FAMILY_ID = "family_id";
        public static final String COLUMN_USER_FAMILY_RELATION = "user_family_relation";
        public static final String COLUMN_ADMIN = "admin";
        public static final String COLUMN_PHOTO_COUNT = "photo_count";
        public static final String COLUMN_VIDEO_COUNT = "video_count";
        public static final String COLUMN_NOTE_COUNT = "note_count";
        public static final String COLUMN_AVATAR_URL = "avatar_url";
        public static final String COLUMN_MEDIA_SERVER_URL = "media_server_url";
    }

    /**
     * In the table the helper creates, child_id is the primary key and _ID is not used, so each
     * child has at most one row holding its request time.
     */
    public static class MomentDataRequestTime implements BaseColumns {
        public static final String TABLE_NAME = "moment_data_request_time";
        public static final String COLUMN_CHILD_ID = "child_id";
        public static final String COLUMN_REQUEST_TIME = "request_time";
    }

    public static class Moment implements BaseColumns {
        public static final String TABLE_NAME = "moment";
        public static final String COLUMN_CHILD_ID = "child_id";
        public static final String COLUMN_CAPTION = "caption";
        public static final String COLUMN_LATEST_MEDIA_DATE = "latest_media_date";
    }

    /**
     * Code that uses MyTotContract.Media._ID gets "media_id", but BaseColumns._ID referenced
     * directly would still give "_id".
     */
    public static class Media implements BaseColumns {
        public static final String TABLE_NAME = "media";
        public static final String _ID = "media_id";
        public static final String COLUMN_MOMENT_ID = "moment_id";
        public static final String COLUMN_MEDIA_TYPE = "media_type";
        public static final String COLUMN_CREATION_DATE = "creation_date";
        public static final String COLUMN_PRIVACY_ACCESS = "privacy_access";
        /**
         * The stored column name is "comment_count", singular, whatever the constant is called.
         */
        public static final String COLUMN_COMMENTS_COUNT = "comment_count";
        public static final String COLUMN_NOTE_TEXT = "note_text";
        public static final String COLUMN_VIDEO_DURATION = "video_duration";
        public static final String COLUMN_ORIGINAL_NAME = "original_name";
    }
}
