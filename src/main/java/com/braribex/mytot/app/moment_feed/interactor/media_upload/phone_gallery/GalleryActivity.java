/*
 * Shows the device's DCIM images and videos as a grid grouped by day, lets the user select items
 * and queues the selection for upload for the current child. onCreate reads the child, moment id
 * and upload reason from the intent and builds the grid. onStart creates the main-thread Handler
 * and a media-store observer, and onResume starts the first load once the storage permission is
 * granted. MediaLoaderRunnable queries the media store on a background thread, groups rows by day,
 * marks items already uploaded using the local media_upload table, publishes mediaList and posts
 * FETCH_COMPLETED so the handler fills the adapter. A moment id other than -1 shows an Upload
 * action that writes queue rows after a privacy choice; otherwise a Next action opens the upload
 * settings fragment.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.storage.StorageActivity;
import com.braribex.mytot.app.app_menu.upload_queue.MediaUploadState;
import com.braribex.mytot.app.app_menu.upload_queue.UploadQueueActivity;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter.GalleryAdapter;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter.GalleryClickListener;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter.GalleryMediaHeader;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter.GalleryMediaItem;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.full_screen_view.GalleryFullScreenFragment;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.upload_settings.GalleryUploadSettingsFragment;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.dialog.PrivacyChooserDialog;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.dialog.PrivacyDialogListener;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.helper.permission.PermissionCodes;
import com.braribex.mytot.helper.permission.PermissionManagement;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.utils.PrivacyAccess;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class GalleryActivity extends AppCompatActivity implements GalleryClickListener, FastScroller.OnScrollStateChangeListener {

    /**
     * Message codes the loader thread sends to handler; the switch in onStart's handleMessage
     * turns them into the loading, filled or empty view states.
     */
    public final static int FETCH_STARTED = 2001;
    public final static int FETCH_COMPLETED = 2002;
    public final static int ERROR = 2003;

    private Tracker mTracker;
    private String trackerCategory = "Phone gallery screen";

    //private navigation field
    private Toolbar toolbar;
    private TextView toolbarTitle;

    //private data field
    private PermissionManagement permissionManagement;
    /**
     * Created in onStart on the main thread, so its messages and the observer callbacks run there.
     * The loader thread posts through it, and onDestroy sets it to null, which is why the loader
     * checks it before posting FETCH_COMPLETED.
     */
    private Handler handler;
    private ContentObserver observer;
    /**
     * Replaced by the loader thread and read on the main thread after FETCH_COMPLETED. It holds
     * only GalleryMediaItem objects, and each one refers to its day header.
     */
    private volatile ArrayList<AbstractFlexibleItem> mediaList;
    private GalleryAdapter adapter;
    private ChildModel currentChild;
    /**
     * Holds -1 when the intent carries no moment id. That value selects the Next and
     * upload-settings mode; any other value selects direct upload into that moment.
     */
    private Integer currentMomentID;
    private MediaUploadReason mediaUploadReason;
    private MyTotApp myTotApp;
    private UserModel user;
    private MyTotDbHelper myTotDbHelper;
    /**
     * Opened once in onCreate. The loader thread reads from it in setUploadInfo, and the main
     * thread inserts into it in saveToDatabase.
     */
    private SQLiteDatabase writableDatabase;
    /**
     * Kept so that updateAdapter can restore the saved selection after each asynchronous load, not
     * only the first one.
     */
    private Bundle savedInstanceState;

    /**
     * The current loader. getData aborts the previous loader before it starts a new one, so at
     * most one loader is running at any time.
     */
    private Thread thread;

    //view field
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        myTotApp = (MyTotApp)getApplication();

        mTracker = myTotApp.getDefaultTracker();

        currentChild = (ChildModel) getIntent().getSerializableExtra("child_key");

        currentMomentID = getIntent().getIntExtra("current_moment_id_key", -1);

        mediaUploadReason = (MediaUploadReason)getIntent().getSerializableExtra("media_upload_reason_key");

        //get user cache data and start gallery activity load
        user = myTotApp.getUserCacheData();

        // Without a cached user, none of the views or the database are set up. restartApp finishes
        // the screen instead.
        if (user != null) {
            progressBar = findViewById(R.id.progress_bar);

            myTotDbHelper = new MyTotDbHelper(this);
            writableDatabase = myTotDbHelper.getWritableDatabase();

            permissionManagement = new PermissionManagement(this);

            toolbar = findViewById(R.id.toolbar_menu);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            toolbarTitle = findViewById(R.id.toolbar_title);

            emptyTextView = findViewById(R.id.empty_gallery);

            initRecyclerView();

            this.savedInstanceState = savedInstanceState;
        } else {
            //error restart
            restartApp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.gallery_grid_media_choose_toolbar, menu);

        //check menu visibility
        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);

        MenuItem nextMenuItem = menu.findItem(R.id.action_next);
        MenuItem uploadMenuItem = menu.findItem(R.id.action_upload);

        // Exactly one of the two actions is visible. Upload goes straight to the privacy dialog
        // for the existing moment, while Next opens the upload settings fragment.
        if (currentMomentID != -1) {
            nextMenuItem.setVisible(false);
            uploadMenuItem.setVisible(true);
        } else {
            nextMenuItem.setVisible(true);
            uploadMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem nextMenuItem = menu.findItem(R.id.action_next);
        MenuItem uploadMenuItem = menu.findItem(R.id.action_upload);

        // This runs again after every invalidateOptionsMenu call, which happens on each selection
        // change and after each load. The visible action is enabled only while at least one item
        // is selected.
        if (adapter != null && adapter.getSelectedItemCount() > 0) {

            if (currentMomentID != -1 && !uploadMenuItem.isEnabled()) {
                uploadMenuItem.setEnabled(true);
            } else if (!nextMenuItem.isEnabled()){
                nextMenuItem.setEnabled(true);
            }
        } else {
            if (currentMomentID != -1) {
                uploadMenuItem.setEnabled(false);
            } else {
                nextMenuItem.setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled. Unknown ids return false.
        switch (item.getItemId()) {
            case R.id.action_next : {
                openUploadSettings();
                return true;
            }
            case R.id.action_upload: {

                showMediaPrivacyDialog();

                return true;
            }
            case android.R.id.home : {
                onBackPressed();
                return true;
            }
        }

        return false;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onStart() {
        super.onStart();

        // The Handler is built with no looper argument, so it binds to the looper of the thread
        // that calls onStart, which is the main thread. That lets handleMessage touch views and
        // the adapter.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FETCH_STARTED: {
                        showLoading();
                        break;
                    }
                    case FETCH_COMPLETED: {
                        // The loader writes the volatile mediaList before it sends this message,
                        // so the list read here is the one that load produced.
                        updateAdapter(mediaList);

                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);

                        // A visible full-screen viewer is told to restore itself so it reflects
                        // the newly loaded list.
                        if (fragment instanceof GalleryFullScreenFragment && fragment.isVisible()) {
                            ((GalleryFullScreenFragment) fragment).restore();
                        }

                        // The restored selection may change whether the Next or Upload action is
                        // enabled.
                        invalidateOptionsMenu();
                        break;
                    }
                    case ERROR: {
                        showEmpty();
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };

        // The observer of an earlier start is replaced, so only one stays registered until
        // onDestroy.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }

        // Because the observer is given the handler, onChange runs on the main thread. Each change
        // reloads through getData, which first stops any loader that is still running.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                getData();
            }
        };

        // With notifyForDescendants false, only notifications for the images URI itself trigger a
        // reload.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false,
                observer);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only an empty or missing list triggers a load here. Later reloads come from the
        // observer, so returning to this screen does not query the media store again.
        if (mediaList == null || mediaList.size() == 0) {
            getDataWithPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Waits for the loader to stop so it cannot post into a destroyed activity.
        abortLoading();

        // Unset when onCreate found no user and finished before onStart.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        if(handler != null){
            // Drops FETCH messages that are still queued, so none of them reach views after
            // destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current selected items before adapter is destroyed
        adapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The list loads either now or later from onRequestPermissionsResult once the user grants
     * access.
     */
    private void getDataWithPermission() {
        // Check permissions before loading
        if (permissionManagement.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Load the media list!
            getData();
        } else {
            // Boom! No permissions! Request now.
            permissionManagement.requestWriteExternalPermission(findViewById(R.id.root_layout));
        }
    }

    /**
     * This is a callback of the permissions request.
     * Loads the media list once the write external storage permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode  ) {
            case PermissionCodes.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty result array, which happens when the request is cancelled, or a denial
                // leaves the list unloaded. The next onResume then asks again, because the list is
                // still empty.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted. Load the media list!
                    getData();
                }
                break;
            }
            default: {
                // Delegate to super
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void getData() {
        // Stops the running loader first, so two loaders never write mediaList at the same time.
        abortLoading();

        thread = new Thread(new MediaLoaderRunnable());
        thread.start();
    }

    private void abortLoading() {
        // Without a loader there is nothing to stop. A finished thread is left alone.
        if (thread == null) {
            return;
        }

        if (thread.isAlive()) {
            // The interrupt only sets a flag. The loader checks it before its query and before
            // each row, so join also waits for a query that is already running.
            thread.interrupt();

            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Private helper class definition to load the media list in background.
     */
    private class MediaLoaderRunnable implements Runnable {

        @Override
        public void run() {
            // Set thread priority
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The spinner appears only when nothing is shown yet. A reload over an existing grid
            // keeps the old content visible until FETCH_COMPLETED.
            if (mediaList == null || mediaList.size() == 0) {
                Message message = handler.obtainMessage();
                message.what = FETCH_STARTED;
                message.sendToTarget();
            }

            // Thread.interrupted also clears the flag. An abort that arrives before the query
            // skips it entirely.
            if (Thread.interrupted()) {
                return;
            }

            // Columns are read below by their position in this array: 0 id, 1 display name, 2 file
            // path, 3 date taken, 4 duration, 5 size, 6 media type.
            final String[] PROJECTION = { "_id", "_display_name", "_data", "datetaken", "duration", "_size", "media_type"};
            // Images and videos inside the DCIM folder
            final String SELECTION_MEDIA = "_data LIKE ? AND (media_type=1 OR media_type=3)";
            final String[] SELECTION_ARGS = {"%DCIM/%"};
            // Rows are sorted ascending by date taken. Walking backward from moveToLast therefore
            // yields the newest items first, and all rows of one day are next to each other.
            final String SORT_ORDER = "datetaken";

            Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                    SELECTION_MEDIA,
                    SELECTION_ARGS, SORT_ORDER);

            // A null cursor shows the empty view and sends no FETCH_COMPLETED, so the adapter
            // keeps its previous contents.
            if (cursor == null) {
                // Some error occurred, we got no cursor :(
                Message message = handler.obtainMessage();
                message.what = ERROR;
                message.sendToTarget();
                return;
            }

            List<GalleryMediaItem> tempList = new ArrayList<>(cursor.getCount());

            // Walk from the newest media to the oldest, starting a new header for every new day
            if (cursor.moveToLast()) {
                // The first header is built from the newest row, so that row matches its date in
                // the first iteration and uses it without creating another one.
                GalleryMediaHeader lastHeader = new GalleryMediaHeader(
                        cursor.getLong(cursor.getColumnIndex(PROJECTION[0])),
                        new DateTime(cursor.getLong(cursor.getColumnIndex(PROJECTION[3])))
                );

                do {
                    long dateTaken = cursor.getLong(cursor.getColumnIndex(PROJECTION[3]));

                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }

                    DateTime dateTime = new DateTime(dateTaken);

                    // Days are compared as local dates in the default time zone. For example,
                    // items taken at 23:50 and at 00:10 the next day get separate headers even
                    // though only 20 minutes apart.
                    LocalDate thisLocalDate = dateTime.toLocalDate();
                    LocalDate lastLocalDate = lastHeader.getCreationDate().toLocalDate();

                    // Because the rows are sorted, a new header starts exactly where the day
                    // changes. Its id is the media id of that day's newest row.
                    if (!thisLocalDate.equals(lastLocalDate)) {
                        lastHeader = new GalleryMediaHeader(
                                cursor.getLong(cursor.getColumnIndex(PROJECTION[0])),
                                new DateTime(cursor.getLong(cursor.getColumnIndex(PROJECTION[3])))
                        );
                    }

                    // The arguments follow the projection indexes in the order 6, 0, 1, 2, 3, 4,
                    // 5: media type, id, display name, path, date, duration, size. The item then
                    // gets the current day's header.
                    GalleryMediaItem item = new GalleryMediaItem(
                            cursor.getInt(cursor.getColumnIndex(PROJECTION[6])),
                            cursor.getLong(cursor.getColumnIndex(PROJECTION[0])),
                            cursor.getString(cursor.getColumnIndex(PROJECTION[1])),
                            cursor.getString(cursor.getColumnIndex(PROJECTION[2])),
                            new DateTime(cursor.getLong(cursor.getColumnIndex(PROJECTION[3]))),
                            cursor.getLong(cursor.getColumnIndex(PROJECTION[4])),
                            cursor.getLong(cursor.getColumnIndex(PROJECTION[5])),
                            lastHeader);

                    tempList.add(item);
                } while (cursor.moveToPrevious());
            }

            cursor.close();

            // Runs on the loader thread before publishing, so items arrive at the main thread
            // already marked.
            setUploadInfo(tempList);

            // A new list replaces the field, so a list already handed to the main thread is never
            // changed by a later reload.
            mediaList = new ArrayList<>(tempList);

            // The handler is null after onDestroy. In that case the finished list is stored but
            // never shown.
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = FETCH_COMPLETED;
                message.sendToTarget();
            }

            // Clear the interrupted flag
            Thread.interrupted();
        }
    }

    /**
     * For each media_upload row of this user and child, finds the first gallery item with the same
     * display name. It marks that item uploaded when the row's state is SUCCESS or
     * UPLOAD_COMPLETE. For example, a row for IMG_1.jpg in state WAIT leaves the item unmarked.
     * The stored upload_state must be the name of a MediaUploadState constant for valueOf to
     * accept it.
     */
    public void setUploadInfo (List<GalleryMediaItem> list) {

        String[] projection = new String [] {
                "filename",
                "upload_state"
        };

        String selection = "user_id = ? AND child_id = ?";

        String[] selectionArgs = new String[] {
                String.valueOf(user.getId()),
                String.valueOf(currentChild.getId())
        };

        String sortOrder = BaseColumns._ID;

        Cursor cursor = writableDatabase.query(
                "media_upload",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                sortOrder               // The sort order
        );

        // The cost grows with the number of upload rows times the number of gallery items, since
        // each row scans the list.
        while (cursor.moveToNext()) {

            for (GalleryMediaItem item : list) {

                // Items without a display name can never match and are skipped.
                if (item.getFilename() != null) {

                    if (item.getFilename().equals(cursor.getString(cursor
                            .getColumnIndex(projection[0])))) {

                        MediaUploadState state = MediaUploadState.valueOf(cursor.getString(cursor
                                .getColumnIndex(projection[1])));

                        if (state == MediaUploadState.SUCCESS) {
                            item.setUploaded(true);
                        }

                        if (state == MediaUploadState.UPLOAD_COMPLETE) {
                            item.setUploaded(true);
                        }

                        // Stops at the first match. When several gallery items share a display
                        // name, only the first one in newest-first order can be marked by a row.
                        break;
                    }

                }
            }

        }

        cursor.close();

    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public GalleryAdapter getAdapter() {
        return adapter;
    }

    public ChildModel getCurrentChild () {
        return currentChild;
    }

    private void initRecyclerView() {
        // The grid width, header width and item width all come from integer resources. For
        // example, a span count of 4, a header span of 4 and a media span of 1 put four thumbnails
        // in each row under a full-width header.
        int mediaItemSpanCount = getResources().getInteger(R.integer.phone_gallery_span_count);
        final int headerItemSpanCount = getResources().getInteger(R.integer.phone_gallery_header_span_count);
        final int mediaSpannedItemSpanCount = getResources().getInteger(R.integer.phone_gallery_media_span_count);

        // The adapter starts with an empty list. updateAdapter fills it after each load.
        adapter = new GalleryAdapter(new ArrayList<AbstractFlexibleItem>(), this, this);

        // Passes the selection limit and the maximum video upload size from resources to the
        // adapter.
        adapter.setGalleryLimitations(getResources().getInteger(R.integer.media_add_limit), getResources().getInteger(R.integer.max_video_file_upload_size));

        adapter.setDisplayHeadersAtStartUp(true);

        recyclerView = findViewById(R.id.recycler_view);

        GridLayoutManager layoutManager = new SmoothScrollGridLayoutManager(this, mediaItemSpanCount);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // In this adapter, the view types are the layout ids, so each case checks which
                // layout the item at that position uses.
                switch (adapter.getItemViewType(position)) {
                    case R.layout.item_gallery_grid_media_header:
                        return headerItemSpanCount;
                    case R.layout.item_gallery_grid_media:
                        return mediaSpannedItemSpanCount;
                    default:
                        return -1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Headers get no offset. Media cells get 2 on every side, and withEdge applies it along
        // the outer edges as well.
        recyclerView.addItemDecoration(new FlexibleItemDecoration(this)
                .addItemViewType(R.layout.item_gallery_grid_media_header, 0,0,0,0)
                .addItemViewType(R.layout.item_gallery_grid_media,2, 2, 2, 2)
                .withEdge(true));

        recyclerView.setAdapter(adapter);
        // The list has a fixed size, so content changes do not trigger a re-measure of the grid.
        recyclerView.setHasFixedSize(true);

        // Avoid blinking on updates
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Called on the main thread after each load. A non-empty list replaces the adapter data, and
     * an empty one shows the empty text.
     */
    public void updateAdapter(ArrayList<AbstractFlexibleItem> items) {
        if (items.size() > 0) {
            showRecyclerView();
            adapter.updateDataSet(items);

            // The fast scroller is attached only when the adapter holds more than 10 items.
            if (adapter.getItemCount() > 10) {
                enableFastScroller();
            }
        } else {
            showEmpty();
        }

        // Restore instance state when recycler view updated
        if (savedInstanceState != null)
            adapter.onRestoreInstanceState(savedInstanceState);
    }

    private void enableFastScroller() {
        FastScroller fastScroller = findViewById(R.id.fast_scroller);
        adapter.setFastScroller(fastScroller);
    }

    @Override
    public void onMediaSelect(int position) {
        // Invalidating the menu re-runs onPrepareOptionsMenu, which enables or disables the
        // visible action for the new selection count.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "MediaUpload select");
        invalidateOptionsMenu();
    }

    @Override
    public void onMediaClick(int position) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open full screen media");
        // Clicks on day headers do not open the full-screen view.
        if (adapter.getItem(position) instanceof GalleryMediaItem) {
            openFullScreenMedia(position);
        }
    }

    /**
     * In moment mode, the chosen privacy is applied to all selected items of this upload.
     */
    public void showMediaPrivacyDialog() {
        PrivacyChooserDialog.show(this, getLayoutInflater(), new PrivacyDialogListener() {
            @Override
            public void onPrivacyChoose(PrivacyAccess privacy) {
                uploadMedia(currentMomentID, privacy);
            }
        });
    }

    /**
     * Inserts one WAIT row for each selected position that holds a media item, skipping headers,
     * then opens the upload queue for the same child and reason. The inserts run synchronously
     * between showing and dismissing the progress dialog.
     */
    public void uploadMedia(Integer momentID, PrivacyAccess privacy) {
        AppProgressDialog progressDialog = new AppProgressDialog(this, getString(R.string.media_upload_prepare_progress_dialog), false);
        progressDialog.show();

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Upload for child", adapter.getSelectedItemCount());

        int userID = user.getId();

        for (Integer position: adapter.getSelectedPositions()) {
            AbstractFlexibleItem item = adapter.getItem(position);

            if (item instanceof GalleryMediaItem) {
                saveToDatabase((GalleryMediaItem) item, userID, momentID, privacy);
            }
        }

        //open upload queue activity
        Intent intent = new Intent(this, UploadQueueActivity.class);
        intent.putExtra("new_media_upload_key", true);
        intent.putExtra("child_key", currentChild);
        intent.putExtra("media_upload_reason_key", mediaUploadReason);
        startActivity(intent);

        progressDialog.dismiss();
    }

    /**
     * Writes one queue row into media_upload using the current child's media server and id.
     */
    public void saveToDatabase (GalleryMediaItem item, int userID, Integer momentID, PrivacyAccess privacy) {

        ContentValues values = new ContentValues();

        values.put("user_id", userID);

        values.put("moment_id", momentID);

        values.put("media_server_site", currentChild.getMediaServerUrl());

        values.put("media_type", item.getMediaType());

        values.put("filename", item.getFilename());

        values.put("url", item.getUrl());

        // The date is stored in epoch milliseconds.
        values.put("date_taken", item.getCreationDate().getMillis());

        values.put("video_duration", item.getVideoDuration());

        values.put("child_id", currentChild.getId());

        values.put("privacy", privacy.toString());

        // Seconds since the epoch, so items saved within the same second get the same upload_id.
        // For example, three items saved by one uploadMedia call usually share one value.
        values.put("upload_id", System.currentTimeMillis()/1000L);

        // New rows start as WAIT. setUploadInfo marks only SUCCESS and UPLOAD_COMPLETE rows as
        // uploaded, so freshly queued items still appear as not uploaded.
        values.put("upload_state", MediaUploadState.WAIT.toString());

        writableDatabase.insert("media_upload", null, values);
    }

    /**
     * The position is an adapter position, which counts the header items before the clicked media.
     */
    public void openFullScreenMedia(int position) {
        GalleryFullScreenFragment fragment = new GalleryFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("phone_gallery_current_item_key", position);
        fragment.setArguments(bundle);
        changeFragment(fragment, true);
    }

    public void openUploadSettings() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open upload settings");
        Fragment fragment = new GalleryUploadSettingsFragment();
        changeFragment(fragment, true);
    }

    /**
     * fragment.toString() serves as both the transaction tag and the back-stack entry name.
     */
    public void changeFragment(Fragment fragment, Boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.fragment_place, fragment, fragment.toString());

        if (addToBackStack) {
            transaction.addToBackStack(fragment.toString());
        }

        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        //tracker
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "On back press");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_place);

        // Inside the viewer or the settings fragment, back brings the toolbar back, since
        // hideToolbar may have hidden it. It also refreshes the menu and pops the fragment instead
        // of leaving the screen.
        if (fragment instanceof GalleryFullScreenFragment || fragment instanceof GalleryUploadSettingsFragment) {

            toolbar.setVisibility(View.VISIBLE);

            invalidateOptionsMenu();

            getSupportFragmentManager().popBackStack();

        } else {

            // When this screen is the root of its task, back opens MainActivity in a fresh task
            // instead of closing the app.
            if (!isTaskRoot()) {
                super.onBackPressed();
            } else {
                openMainActivity();
            }

        }
    }

    private void openMainActivity () {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "On back press from queue");
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and everything else from the task, leaving
        // MainActivity as the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Reached when no cached user exists. It clears the task, starts MainActivity asking it to
     * authenticate and finishes this screen, whose views were never set up.
     */
    private void restartApp () {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("first_start_key", false);
        intent.putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.AUTHENTICATE);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    public void openStorageScreen() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open storage screen");
        startActivity(new Intent(this, StorageActivity.class));
    }

    /**
     * Convenience methods to show/hide views
     */

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
    }

    public void showRecyclerView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Scroll state changes from the fast scroller are ignored.
     */
    @Override
    public void onFastScrollerStateChange(boolean scrolling) {

    }
}
