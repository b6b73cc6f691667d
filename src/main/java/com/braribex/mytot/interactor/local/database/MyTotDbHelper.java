/*
 * Keeps a local SQLite cache of children, moments with their media, pending media uploads and
 * per-child request times, built on SQLiteOpenHelper. The schema is rebuilt rather than migrated:
 * any version change, up or down, drops all five tables and recreates them empty. The public write
 * methods open the writable database themselves and run inside a transaction. clearDatabase and
 * deleteMomentData instead work on a database passed in by the caller. Rows are written with
 * CONFLICT_REPLACE, so a row whose id already exists replaces the old one. Enums are stored by
 * name and dates as their toString text.
 */
package com.braribex.mytot.interactor.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.FileModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.media.VideoModel;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;

public class MyTotDbHelper extends SQLiteOpenHelper {
    /**
     * Changing this value makes the next open run onUpgrade or onDowngrade, and both of them drop
     * every cached row.
     */
    public static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "MyTot.db";

    /**
     * media_type is an INTEGER column in this table but TEXT in the media table, so values written
     * to each must match that table's type.
     */
    private static final String SQL_CREATE_MEDIA_UPLOAD_TABLE =
            "CREATE TABLE " + MyTotContract.MediaUpload.TABLE_NAME + " (" +
                    MyTotContract.MediaUpload._ID + " INTEGER PRIMARY KEY," +
                    MyTotContract.MediaUpload.COLUMN_USER_ID + " INTEGER," +
                    MyTotContract.MediaUpload.COLUMN_MOMENT_ID + " INTEGER," +
                    MyTotContract.MediaUpload.COLUMN_MEDIA_SERVER_SITE + " TEXT," +
                    MyTotContract.MediaUpload.COLUMN_MEDIA_TYPE + " INTEGER," +
                    MyTotContract.MediaUpload.COLUMN_FILENAME + " TEXT," +
                    MyTotContract.MediaUpload.COLUMN_URL + " TEXT," +
                    MyTotContract.MediaUpload.COLUMN_DATE_TAKEN + " INTEGER," +
                    MyTotContract.MediaUpload.COLUMN_VIDEO_DURATION + " INTEGER," +
                    MyTotContract.MediaUpload.COLUMN_CHILD_ID + " INTEGER," +
                    MyTotContract.MediaUpload.COLUMN_PRIVACY + " TEXT," +
                    MyTotContract.MediaUpload.COLUMN_UPLOAD_ID + " INTEGER," +
                    MyTotContract.MediaUpload.COLUMN_UPLOAD_STATE + " TEXT" +
                    ")";
    private static final String SQL_DELETE_MEDIA_UPLOAD_ENTRIES =
            "DROP TABLE IF EXISTS " + MyTotContract.MediaUpload.TABLE_NAME;

    private static final String SQL_CREATE_CHILD_TABLE =
            "CREATE TABLE " + MyTotContract.Child.TABLE_NAME + " (" +
                    MyTotContract.Child._ID + " INTEGER PRIMARY KEY," +
                    MyTotContract.Child.COLUMN_NAME + " TEXT," +
                    MyTotContract.Child.COLUMN_GENDER + " TEXT," +
                    MyTotContract.Child.COLUMN_BIRTHDAY + " TEXT," +
                    MyTotContract.Child.COLUMN_FAMILY_ID + " INTEGER," +
                    MyTotContract.Child.COLUMN_USER_FAMILY_RELATION + " TEXT," +
                    MyTotContract.Child.COLUMN_ADMIN + " INTEGER," +
                    MyTotContract.Child.COLUMN_PHOTO_COUNT + " INTEGER," +
                    MyTotContract.Child.COLUMN_VIDEO_COUNT + " INTEGER," +
                    MyTotContract.Child.COLUMN_NOTE_COUNT + " INTEGER," +
                    MyTotContract.Child.COLUMN_AVATAR_URL + " TEXT," +
                    MyTotContract.Child.COLUMN_MEDIA_SERVER_URL + " TEXT" +
                    ")";
    private static final String SQL_DELETE_CHILD_ENTRIES =
            "DROP TABLE IF EXISTS " + MyTotContract.Child.TABLE_NAME;

    /**
     * child_id is the primary key, so writing again for the same child with CONFLICT_REPLACE
     * overwrites its previous request time instead of adding a row.
     */
    private static final String SQL_CREATE_MOMENT_DATA_REQUEST_TIME_TABLE =
            "CREATE TABLE " + MyTotContract.MomentDataRequestTime.TABLE_NAME + " (" +
                    MyTotContract.MomentDataRequestTime.COLUMN_CHILD_ID + " INTEGER PRIMARY KEY," +
                    MyTotContract.MomentDataRequestTime.COLUMN_REQUEST_TIME + " TEXT" +
                    ")";
    private static final String SQL_DELETE_MOMENT_DATA_REQUEST_TIME_ENTRIES =
            "DROP TABLE IF EXISTS " + MyTotContract.MomentDataRequestTime.TABLE_NAME;

    private static final String SQL_CREATE_MOMENT_TABLE =
            "CREATE TABLE " + MyTotContract.Moment.TABLE_NAME + " (" +
                    MyTotContract.Moment._ID + " INTEGER PRIMARY KEY," +
                    MyTotContract.Moment.COLUMN_CHILD_ID + " INTEGER," +
                    MyTotContract.Moment.COLUMN_CAPTION + " TEXT," +
                    MyTotContract.Moment.COLUMN_LATEST_MEDIA_DATE + " TEXT" +
                    ")";
    private static final String SQL_DELETE_MOMENT_ENTRIES =
            "DROP TABLE IF EXISTS " + MyTotContract.Moment.TABLE_NAME;

    /**
     * Media._ID resolves to "media_id", so this table's key column is media_id, not _id.
     */
    private static final String SQL_CREATE_MEDIA_TABLE =
            "CREATE TABLE " + MyTotContract.Media.TABLE_NAME + " (" +
                    MyTotContract.Media._ID + " INTEGER PRIMARY KEY," +
                    MyTotContract.Media.COLUMN_MOMENT_ID + " INTEGER," +
                    MyTotContract.Media.COLUMN_MEDIA_TYPE + " TEXT," +
                    MyTotContract.Media.COLUMN_CREATION_DATE + " TEXT," +
                    MyTotContract.Media.COLUMN_PRIVACY_ACCESS + " TEXT," +
                    MyTotContract.Media.COLUMN_COMMENTS_COUNT + " INTEGER," +
                    MyTotContract.Media.COLUMN_NOTE_TEXT + " TEXT," +
                    MyTotContract.Media.COLUMN_VIDEO_DURATION + " INTEGER," +
                    MyTotContract.Media.COLUMN_ORIGINAL_NAME + " TEXT" +
                    ")";
    private static final String SQL_DELETE_MEDIA_ENTRIES =
            "DROP TABLE IF EXISTS " + MyTotContract.Media.TABLE_NAME;

    public MyTotDbHelper(Context context) {
        // The null cursor factory selects the default cursor. The file is opened lazily, and
        // onCreate or onUpgrade runs on the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No foreign keys are declared, so the order in which the tables are created does not
        // matter.
        db.execSQL(SQL_CREATE_MEDIA_UPLOAD_TABLE);
        db.execSQL(SQL_CREATE_CHILD_TABLE);
        db.execSQL(SQL_CREATE_MOMENT_TABLE);
        db.execSQL(SQL_CREATE_MEDIA_TABLE);
        db.execSQL(SQL_CREATE_MOMENT_DATA_REQUEST_TIME_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop succeed even when an older schema lacked one of these tables.
        db.execSQL(SQL_DELETE_MEDIA_UPLOAD_ENTRIES);
        db.execSQL(SQL_DELETE_CHILD_ENTRIES);
        db.execSQL(SQL_DELETE_MOMENT_ENTRIES);
        db.execSQL(SQL_DELETE_MEDIA_ENTRIES);
        db.execSQL(SQL_DELETE_MOMENT_DATA_REQUEST_TIME_ENTRIES);

        // Recreating after the drops leaves the new version with the current, empty schema.
        onCreate(db);
    }

    /**
     * Empties every table but keeps the schema. It opens no transaction of its own, so a caller
     * that needs all five deletes to succeed or fail together must wrap the call in one.
     */
    public void clearDatabase(SQLiteDatabase db) {
        db.delete(MyTotContract.MediaUpload.TABLE_NAME, null, null);
        db.delete(MyTotContract.Child.TABLE_NAME, null, null);
        db.delete(MyTotContract.Moment.TABLE_NAME, null, null);
        db.delete(MyTotContract.Media.TABLE_NAME, null, null);
        db.delete(MyTotContract.MomentDataRequestTime.TABLE_NAME, null, null);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Treating a downgrade like an upgrade avoids the base class default, which throws on a
        // lower version. The cached data is discarded either way.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Inserts or replaces one child row inside its own transaction, leaving the other children
     * untouched.
     */
    public void updateChildData(ChildModel child) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            insertChildData(db, child);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes all child rows, then inserts the given list, in one transaction. An empty list
     * leaves the table empty.
     */
    public void resetChildrenData(ArrayList<ChildModel> children) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            // Deleting first removes children that are no longer in the list, which
            // replace-on-insert alone would leave behind.
            db.delete(MyTotContract.Child.TABLE_NAME, null, null);
            for (ChildModel child : children) {
                insertChildData(db, child);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gender, birthday and user family relation must be non-null, because name() and toString()
     * are called on them. The admin flag is stored as 1 or 0.
     */
    private void insertChildData(SQLiteDatabase db, ChildModel child) {
        ContentValues values = new ContentValues();
        values.put(MyTotContract.Child._ID, child.getId());
        values.put(MyTotContract.Child.COLUMN_NAME, child.getName());
        values.put(MyTotContract.Child.COLUMN_GENDER, child.getGender().name());
        values.put(MyTotContract.Child.COLUMN_BIRTHDAY, child.getBirthday().toString());
        values.put(MyTotContract.Child.COLUMN_FAMILY_ID, child.getFamilyID());
        values.put(MyTotContract.Child.COLUMN_USER_FAMILY_RELATION, child.getUserFamilyRelation().name());
        values.put(MyTotContract.Child.COLUMN_ADMIN, child.getAdmin() ? 1 : 0);
        values.put(MyTotContract.Child.COLUMN_PHOTO_COUNT, child.getPhotoCount());
        values.put(MyTotContract.Child.COLUMN_VIDEO_COUNT, child.getVideoCount());
        values.put(MyTotContract.Child.COLUMN_NOTE_COUNT, child.getNoteCount());
        values.put(MyTotContract.Child.COLUMN_AVATAR_URL, child.getAvatarUrl());
        values.put(MyTotContract.Child.COLUMN_MEDIA_SERVER_URL, child.getMediaServerUrl());

        // CONFLICT_REPLACE deletes any row with the same _id and inserts this one, so repeated
        // calls with the same id keep a single row.
        db.insertWithOnConflict(MyTotContract.Child.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the cached rows for the given moments and their media in one transaction. Every
     * listed moment is first deleted along with its media. Only moments whose media list is
     * non-null are inserted again, so a moment with a null list ends up removed. Moments of the
     * child that are not in the list are not touched. Both ContentValues objects are reused across
     * iterations and cleared after each insert.
     */
    public void updateChildMomentsData(ArrayList<MomentModel> momentModels, int childId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues momentValues = new ContentValues();
        ContentValues mediaValues = new ContentValues();

        try {
            // Deleting the listed moments' media first drops media that are no longer in a
            // moment's list, since replace-on-insert only touches ids that are present.
            deleteMomentsData(db, momentModels);

            for (MomentModel moment : momentModels) {
                if (moment.getMediaModels() != null) {
                    momentValues.put(MyTotContract.Moment._ID, moment.getId());
                    momentValues.put(MyTotContract.Moment.COLUMN_CHILD_ID, childId);
                    momentValues.put(MyTotContract.Moment.COLUMN_CAPTION, moment.getCaption());
                    // getLatestMediaDate must be non-null because toString is called on it.
                    momentValues.put(MyTotContract.Moment.COLUMN_LATEST_MEDIA_DATE, moment.getLatestMediaDate().toString());

                    db.insertWithOnConflict(MyTotContract.Moment.TABLE_NAME, null, momentValues, SQLiteDatabase.CONFLICT_REPLACE);

                    for (MediaModel media : moment.getMediaModels()) {
                        mediaValues.put(MyTotContract.Media._ID, media.getId());
                        mediaValues.put(MyTotContract.Media.COLUMN_MOMENT_ID, moment.getId());
                        mediaValues.put(MyTotContract.Media.COLUMN_MEDIA_TYPE, media.getMediaType().name());
                        mediaValues.put(MyTotContract.Media.COLUMN_CREATION_DATE, media.getCreationDate().toString());
                        mediaValues.put(MyTotContract.Media.COLUMN_PRIVACY_ACCESS, media.getPrivacyAccess().name());
                        mediaValues.put(MyTotContract.Media.COLUMN_COMMENTS_COUNT, media.getCommentsCount());
                        // Photos and videos keep the file's name on the phone, which marks it as
                        // uploaded in the gallery.
                        if (media instanceof FileModel) {
                            mediaValues.put(MyTotContract.Media.COLUMN_ORIGINAL_NAME, ((FileModel) media).getOriginalName());
                        }

                        // Only NOTE and VIDEO add a column of their own, and the casts rely on the
                        // media type matching the object's class. For other types, note_text and
                        // video_duration stay null.
                        switch (media.getMediaType()) {
                            case NOTE:
                                NoteModel note = (NoteModel) media;
                                mediaValues.put(MyTotContract.Media.COLUMN_NOTE_TEXT, note.getNoteText());
                                break;
                            case VIDEO:
                                VideoModel video = (VideoModel) media;
                                mediaValues.put(MyTotContract.Media.COLUMN_VIDEO_DURATION, video.getVideoDuration());
                                break;
                        }

                        db.insertWithOnConflict(MyTotContract.Media.TABLE_NAME, null, mediaValues, SQLiteDatabase.CONFLICT_REPLACE);

                        // Clearing is required because media rows fill different columns. Without
                        // it, a note's text, a video's duration or a file's original name would
                        // carry over into the next media row.
                        mediaValues.clear();
                    }

                    // Every moment sets the same four keys, so clearing here only resets the
                    // object before the next moment.
                    momentValues.clear();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Binds each moment id as a string argument, one placeholder per moment. Both deletes use the
     * same arguments: moments are matched by their _id, and media by moment_id. For example, ids
     * 5, 8 and 9 give "IN (?,?,?)" with the arguments "5", "8" and "9".
     */
    private void deleteMomentsData(SQLiteDatabase db, ArrayList<MomentModel> momentModels) {
        int size = momentModels.size();
        String[] selectionArgs = new String[size];

        for (int i = 0; i < size; ++i) {
            selectionArgs[i] = String.valueOf(momentModels.get(i).getId());
        }

        db.execSQL("DELETE FROM " + MyTotContract.Moment.TABLE_NAME + " WHERE " + MyTotContract.Moment._ID + " IN " + getArrayPlaceholder(size), selectionArgs);
        db.execSQL("DELETE FROM " + MyTotContract.Media.TABLE_NAME + " WHERE " + MyTotContract.Media.COLUMN_MOMENT_ID + " IN " + getArrayPlaceholder(size), selectionArgs);
    }

    /**
     * Deletes one moment row and then its media, running on the caller's database with no
     * transaction of its own. The id is written straight into the SQL text rather than bound.
     */
    public void deleteMomentData(SQLiteDatabase db, MomentModel moment) {
        String deleteMomentQuery = "DELETE FROM " + MyTotContract.Moment.TABLE_NAME +
                " WHERE " + MyTotContract.Moment._ID + " = " + moment.getId();

        String deleteMediaQuery = "DELETE FROM " + MyTotContract.Media.TABLE_NAME +
                " WHERE " + MyTotContract.Media.COLUMN_MOMENT_ID + " = " + moment.getId();

        db.execSQL(deleteMomentQuery);
        db.execSQL(deleteMediaQuery);
    }

    // Builds "(?,?,...)" with one placeholder per bound argument
    private String getArrayPlaceholder(int size) {
        return "(" + TextUtils.join(",", Collections.nCopies(size, "?")) + ")";
    }

    /**
     * Records when moment data was last requested for a child. Because child_id is the key, each
     * child keeps only its latest time, stored as the DateTime's ISO-8601 text from toString.
     */
    public void updateMomentDataRequestTimeData(ChildModel child, DateTime requestTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(MyTotContract.MomentDataRequestTime.COLUMN_CHILD_ID, child.getId());
            values.put(MyTotContract.MomentDataRequestTime.COLUMN_REQUEST_TIME, requestTime.toString());

            db.insertWithOnConflict(MyTotContract.MomentDataRequestTime.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
