/*
 * Keeps the signed-in user's data for the whole process: the user and the relative-user list are
 * reloaded from disk at start, while children, moments, media, notifications and upload state live
 * only in memory until set. The user goes to shared preferences as Gson JSON, and the relative
 * users, notifications and storage info go to cache files. Screens read and replace this state
 * through the getters and setters, and the save and update methods write to disk before the field
 * changes. Login clears the old session's caches, and clearAllCacheData logs out and wipes the
 * disk caches and database.
 */
package com.braribex.mytot;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.braribex.mytot.app.app_menu.upload_queue.UploadQueueActivity;
import com.braribex.mytot.interactor.local.cache.CacheFileManagement;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentListModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.notifications.NotificationListModel;
import com.braribex.mytot.model.storage.StorageModel;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

/**
 * Application extension to store API data in cache
 */
public class MyTotApp extends Application {

    /**
     * Opened in onCreate; every preference read and write below depends on it, so nothing may
     * touch it before then.
     */
    private SharedPreferences mPreferences;
    private UserModel user;
    private ArrayList<ChildModel> childModelList;
    private ArrayList<RelativeUserModel> relativeUserModelList;
    private MomentListModel currentMomentListModel;
    private ArrayList<MediaModel> currentMedia;

    private NotificationListModel notificationListModel;
    private int newNotificationsCount;

    private String relationshipInvitationToken;

    /**
     * Upload tasks and their HTTP client are kept on the application object, so any activity can
     * reach them for the life of the process.
     */
    private ArrayList<AsyncTask> uploadTaskList;
    private AsyncHttpClient mediaUploadClient;
    /**
     * Only one upload-queue screen is tracked; registering another replaces it.
     */
    private UploadQueueActivity currentUploadQueueActivity;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run as soon as the base context is attached, before classes from
        // secondary dex files are loaded.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // The preferences must be opened before the two restore calls, since restoreUserCacheData
        // reads mPreferences.
        super.onCreate();
        JodaTimeAndroid.init(this);
        mPreferences = getApplicationContext().getSharedPreferences(getString(R.string.shared_preferences_filekey), MODE_PRIVATE);
        restoreUserCacheData();
        restoreRelativeUserListCache();
        // The new-notification count is not persisted; it starts at zero in each process until set
        // from a profile response.
        newNotificationsCount = 0;
        updateAppLaunchCount();
    }

    private void restoreUserCacheData() {
        String json = mPreferences.getString(getString(R.string.preferences_user), null);
        // With no stored JSON the user stays null, which callers such as getCachedUsername treat
        // as signed out.
        user = json != null ? new Gson().fromJson(json, UserModel.class) : null;
    }

    private void saveUserCacheData(UserModel userModel) {
        SharedPreferences.Editor editor = mPreferences.edit();
        String json = new Gson().toJson(userModel);
        editor.putString(getString(R.string.preferences_user), json);
        editor.apply();
    }

    private void restoreRelativeUserListCache(){
        // Unchecked cast of whatever the cache file held; the file is written by
        // saveRelativeUserListCache with the same filename key.
        relativeUserModelList = (ArrayList<RelativeUserModel>)
                CacheFileManagement.readObjectFromFile(this, getString(R.string.relative_users_cache_filename));
    }

    private void saveRelativeUserListCache(List<RelativeUserModel> relativeUserModels){
        CacheFileManagement.writeObjectToFile(this, getString(R.string.relative_users_cache_filename), relativeUserModels);
    }

    private NotificationListModel restoreNotificationListCache(){
        return (NotificationListModel)
                CacheFileManagement.readObjectFromFile(this, getString(R.string.notification_list_cache_filename));
    }

    private void saveNotificationListCache(NotificationListModel notificationModelList){
        CacheFileManagement.writeObjectToFile(this, getString(R.string.notification_list_cache_filename), notificationModelList);
    }

    private StorageModel restoreStorageInfoCache(){
        return (StorageModel)
                CacheFileManagement.readObjectFromFile(this, getString(R.string.storage_info_cache_filename));
    }

    private void saveStorageInfoCache(StorageModel storageModel){
        CacheFileManagement.writeObjectToFile(this, getString(R.string.storage_info_cache_filename), storageModel);
    }

    private void updateAppLaunchCount() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // A stored value of 0 (the default when the key is absent) marks the first launch, so the
        // first-start time is written once and never replaced.
        if (mPreferences.getLong(getString(R.string.preferences_first_start_datetime), 0) == 0) {
            editor.putLong(getString(R.string.preferences_first_start_datetime), new DateTime().getMillis());
        }

        // Both changes go through one editor and one apply, so the count and first-start time are
        // committed together; a stored count of 3 becomes 4.
        editor.putInt(getString(R.string.preferences_app_launch_count), mPreferences.getInt(getString(R.string.preferences_app_launch_count), 0) + 1);
        editor.apply();
    }

    public UserModel getUserCacheData() {
        return user;
    }

    public String getCachedUsername() {
        return user != null ? user.getUsername() : null;
    }

    /**
     * Writes to preferences first, then swaps the in-memory user, so a restart after this call
     * restores the same user.
     */
    public void updateUserCacheData(UserModel user) {
        saveUserCacheData(user);
        this.user = user;
    }

    public ArrayList<ChildModel> getChildrenData() {
        return childModelList;
    }

    /**
     * Copies the given items into the app's own list rather than keeping the caller's list; null
     * leaves an empty list instead of null.
     */
    public void setChildrenData(ArrayList<ChildModel> childList) {
        if (childModelList == null)
            childModelList = new ArrayList<>();

        childModelList.clear();
        if(childList != null)
            childModelList.addAll(childList);
    }

    public void addChildToCacheData(ChildModel child){
        if (childModelList == null)
            childModelList = new ArrayList<>();

        childModelList.add(child);
    }

    /**
     * Expects the child list to have been set already; only the first child with an equal id is
     * replaced, and nothing changes if none matches.
     */
    public void updateChildCacheData(ChildModel child){
        for (int i=0; i<childModelList.size(); i++){
            if(childModelList.get(i).getId().equals(child.getId())){
                childModelList.set(i, child);
                return;
            }
        }
    }

    /**
     * Removes only the first child with an equal id; the early return also avoids index shifts
     * from removing inside the loop.
     */
    public void deleteChildCacheData(ChildModel child){
        for (int i=0; i<childModelList.size(); i++){
            if(childModelList.get(i).getId().equals(child.getId())){
                childModelList.remove(i);
                return;
            }
        }
    }

    public ArrayList<RelativeUserModel> getRelativeUserModelList() {
        return relativeUserModelList;
    }

    /**
     * Persists before keeping the reference, so the next process start restores this list through
     * restoreRelativeUserListCache.
     */
    public void setRelativeUserModelList(ArrayList<RelativeUserModel> relativeUserModelList) {
        saveRelativeUserListCache(relativeUserModelList);
        this.relativeUserModelList = relativeUserModelList;
    }

    public MomentListModel getCurrentMomentListModel() {
        return currentMomentListModel;
    }

    /**
     * Copies the list-level first server response time onto the moment it returns.
     */
    public MomentModel getMomentModel(String date, int momentId) {
        for (MomentModel momentModel : currentMomentListModel.getMomentModels()) {
            if (momentModel.getId() == momentId) {
                momentModel.setFirstListServerResponseTime(currentMomentListModel.getFirstListServerResponseTime());
                return momentModel;
            }
        }

        // Falls back to the first moment when no id matches
        return currentMomentListModel.getMomentModels().get(0);
    }

    public void setCurrentMomentListModel(MomentListModel momentListModel) {
        currentMomentListModel = momentListModel;
    }

    public ArrayList<MediaModel> getCurrentMedia() {
        return currentMedia;
    }

    /**
     * Keeps the caller's list itself, so a later clearCurrentMediaModels empties that same list.
     */
    public void setCurrentMedia(ArrayList<MediaModel> currentMedia) {
        this.currentMedia = currentMedia;
    }

    /**
     * Leaves a list holding just this one media item.
     */
    public void setCurrentMedia(MediaModel currentMedia) {
        clearCurrentMediaModels();
        this.currentMedia.add(currentMedia);
    }

    /**
     * Flattens the media of each moment, in list order, into one list; moments with two and three
     * items give a list of five.
     */
    public void initCurrentMediaFromMoments(ArrayList<MomentModel> momentList) {
        clearCurrentMediaModels();

        for (MomentModel moment : momentList) {
            this.currentMedia.addAll(moment.getMediaModels());
        }
    }

    /**
     * Clears in place when a list exists, so anything else holding that list sees it emptied.
     */
    private void clearCurrentMediaModels() {
        if (currentMedia == null) {
            currentMedia = new ArrayList<>();
        }
        else {
            currentMedia.clear();
        }
    }

    public NotificationListModel getNotificationListModel() {
        return notificationListModel;
    }

    public NotificationListModel restoreNotificationListModel() {
        notificationListModel = restoreNotificationListCache();
        return notificationListModel;
    }

    public void setNotificationListModel(NotificationListModel notificationListModel) {
        this.notificationListModel = notificationListModel;
    }

    public void saveNotificationListModel(NotificationListModel notificationListModel){
        saveNotificationListCache(notificationListModel);
        this.notificationListModel = notificationListModel;
    }

    public int getNewNotificationsCount() {
        return newNotificationsCount;
    }

    public void setNewNotificationsCount(int newNotificationsCount) {
        this.newNotificationsCount = newNotificationsCount;
    }

    public StorageModel restoreStorageModel(){
        return restoreStorageInfoCache();
    }

    public void saveStorageModel(StorageModel storageInfoModel){
        saveStorageInfoCache(storageInfoModel);
    }

    public UploadQueueActivity getCurrentUploadQueueActivity() {
        return currentUploadQueueActivity;
    }

    public void registerUploadQueueActivity(UploadQueueActivity activity) {
        this.currentUploadQueueActivity = activity;
    }

    public ArrayList<AsyncTask> getUploadTaskList() {
        return uploadTaskList;
    }

    public void setUploadTaskInfo(ArrayList<AsyncTask> uploadTaskList, AsyncHttpClient mediaUploadClient) {
        this.uploadTaskList = uploadTaskList;
        this.mediaUploadClient = mediaUploadClient;
    }

    public AsyncHttpClient getMediaUploadClient() {
        return mediaUploadClient;
    }

    /**
     * On login the token and logged-in flag are stored, then the new user replaces the cached one
     * and every other cache from the previous session is reset, including the upload client built
     * with the old token.
     */
    public void setUserAccessPreferences(AuthenticationModel authenticationModel) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(getString(R.string.preferences_access_token), authenticationModel.getAccessToken());
        editor.putBoolean(getString(R.string.preferences_is_logged_in), true);
        editor.apply();

        updateUserCacheData(authenticationModel.getUser());
        setChildrenData(null);
        setRelativeUserModelList(null);
        saveStorageModel(null);
        saveNotificationListModel(null);
        currentMomentListModel = null;
        mediaUploadClient = null;
    }

    /**
     * Only the token is replaced, and the upload client made with the old one is dropped. The
     * logged-in flag and the cached user are left as they are.
     */
    public void updateTokenAccessPreferences(String accessToken) {
        // Replaces only the stored token.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(getString(R.string.preferences_access_token), accessToken);
        editor.apply();
        mediaUploadClient = null;
    }

    public void setRelationshipInvitationToken(String token){
        relationshipInvitationToken = token;
    }

    public String getRelationshipInvitationToken() {
        return relationshipInvitationToken;
    }

    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created lazily on first call; the method is synchronized so two threads cannot each
        // create a tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.tracker_config);
        }

        return mTracker;
    }

    /**
     * Logs out: removes the token, clears the logged-in flag, deletes the cache directory and
     * empties the database before dropping the in-memory lists.
     */
    public void clearAllCacheData() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(getString(R.string.preferences_access_token), null);
        editor.putBoolean(getString(R.string.preferences_is_logged_in), false);
        editor.apply();

        CacheFileManagement.deleteCacheDirectory(getCacheDir());

        MyTotDbHelper dbHelper = new MyTotDbHelper(this);
        dbHelper.clearDatabase(dbHelper.getWritableDatabase());
        dbHelper.close();

        childModelList = null;
        relativeUserModelList = null;
        currentMomentListModel = null;
        notificationListModel = null;
    }
}
