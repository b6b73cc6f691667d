/*
 * Shows the signed-in user's unfinished media uploads from the local "media_upload" table in a
 * grid and moves each one through preparation and upload. onResume starts a background loader
 * thread that reads the rows and posts FETCH_COMPLETED to a Handler built in onStart. On that
 * message the adapter is filled and startAllMediaUpload runs an AsyncTask for each WAIT or FAIL
 * item, which builds multipart RequestParams and then calls uploadMediaRequest. Upload callbacks
 * go through the activity registered with the application object and update the item's state,
 * progress and row. Confirm or back turns UPLOAD_COMPLETE rows into SUCCESS.
 */
package com.braribex.mytot.app.app_menu.upload_queue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.upload_queue.adapter.UploadMediaClickListener;
import com.braribex.mytot.app.app_menu.upload_queue.adapter.UploadQueueAdapter;
import com.braribex.mytot.app.app_menu.upload_queue.adapter.UploadQueueItemDecoration;
import com.braribex.mytot.app.app_menu.upload_queue.adapter.UploadQueueMediaItem;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.interactor.local.storage.LocalMediaInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.GsonRequest;
import com.braribex.mytot.interactor.web.utils.MediaUploadListener;
import com.braribex.mytot.interactor.web.utils.MyTotHttpResponseCodes;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.media.PhotoModel;
import com.braribex.mytot.model.media.VideoModel;
import com.braribex.mytot.model.utils.MediaType;
import com.braribex.mytot.model.utils.PrivacyAccess;
import com.braribex.mytot.services.analytics.AnalyticsHelper;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class UploadQueueActivity extends AppCompatActivity implements UploadMediaClickListener {

    /**
     * Message codes the loader thread posts to handler. FETCH_STARTED switches to the loading view
     * and FETCH_COMPLETED fills the list. Any other code, ERROR included, goes to Handler's
     * default handleMessage.
     */
    public static final int FETCH_STARTED = 2001;
    public static final int FETCH_COMPLETED = 2002;
    public static final int ERROR = 2003;

    /**
     * Created in onStart and dropped in onDestroy. The loader thread posts to it, and onStart
     * always comes before the onResume that starts the loader, so it is set when the thread first
     * uses it.
     */
    private Handler handler;
    private Thread thread;
    /**
     * Read from an intent extra, false when absent. When true it enables the confirm action from
     * the start and makes back behave as confirm.
     */
    private Boolean isNewMediaUpload;

    //ui
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout infoLayout;


    //Image processing
    private static int originalPhotoWidth = 2560;
    /**
     * Pixel bounds for the photo copies and the video thumbnail. The original bounds also serve as
     * the EXIF fallback size, and the thumbnail bounds size the blank bitmap used when a video
     * frame can't be read.
     */
    private static int originalPhotoHeight = 2560;
    private static int compressedPhotoWidth = 1280;
    private static int compressedPhotoHeight = 720;
    private static int thumbnailWidth = 612;
    private static int thumbnailHeight = 816;

    //Adapter
    private UploadQueueAdapter adapter;
    /**
     * Filled by the loader thread (cleared, then refilled) and read on the main thread when
     * FETCH_COMPLETED is handled.
     */
    private ArrayList<AbstractFlexibleItem> uploadQueueMediaItems;

    //Managing upload queue panel
    private RelativeLayout uploadControlPanel;
    private Button repeatAllMediaButton;
    private Button cancelAllMediaButton;

    private MediaInteractor mediaInteractor;
    private LocalMediaInteractor localMediaInteractor;

    /**
     * Taken from the application object in onCreate and handed back with the HTTP client in
     * onStop, so the list outlives this activity instance. Preparation tasks started by
     * startAllMediaUpload are added here and remove themselves in onPostExecute.
     * cancelAllMediaRequest cancels the running ones.
     */
    private ArrayList<AsyncTask> uploadTaskList;
    private MyTotApp myTotApp;

    private MediaUploadReason mediaUploadReason;
    private ChildModel currentChild;
    /**
     * Set to true after the first successful upload in this instance. Together with
     * isNewMediaUpload it decides whether the confirm action is enabled.
     */
    private Boolean updateFeed;

    //data base
    private MyTotDbHelper myTotDbHelper;
    /**
     * Opened once in onCreate and used from the main thread, the loader thread and short-lived
     * worker threads alike.
     */
    private SQLiteDatabase writableDatabase;
    /**
     * Every query, update and delete in this class is restricted to rows where user_id equals this
     * value.
     */
    private String userID;

    //toolbar
    private Toolbar toolbar;
    private TextView toolbarTitle;

    //analytics
    private Tracker mTracker;
    /**
     * Category attached to every analytics event sent from this screen.
     */
    private String trackerCategory = "Upload queue screen";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_queue);

        //initiating tracker
        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        // Upload and preparation callbacks below call myTotApp.getCurrentUploadQueueActivity()
        // instead of using this, so their state changes are routed through the activity registered
        // here.
        myTotApp.registerUploadQueueActivity(this);
        // May be null. It is used only by onConfirmPressed to choose MainActivity's start action.
        currentChild = (ChildModel) getIntent().getSerializableExtra("child_key");

        // Wraps the application's shared upload client. onStop hands this client back to the
        // application along with the task list.
        mediaInteractor = new MediaInteractor(this, myTotApp.getMediaUploadClient());
        uploadTaskList = myTotApp.getUploadTaskList();

        myTotDbHelper = new MyTotDbHelper(this);
        localMediaInteractor = new LocalMediaInteractor(this);
        writableDatabase = myTotDbHelper.getWritableDatabase();

        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.upload_queue_toolbar_title);

        progressBar = findViewById(R.id.progress_bar);
        infoLayout = findViewById(R.id.info_layout);
        recyclerView = findViewById(R.id.recycler_view);

        updateFeed = false;

        UserModel user = myTotApp.getUserCacheData();
        if (user != null) {
            userID = String.valueOf(user.getId());
        } else {
            // Without a cached user, the task is cleared, the welcome screen opened and this screen
            // finished before its setup, so the queue is never read without a user.
            openWelcomeActivity();
            finish();
            return;
        }

        isNewMediaUpload = getIntent().getBooleanExtra("new_media_upload_key", false);
        // Null when the extra is absent. onConfirmPressed treats null as MOMENT_FEED.
        mediaUploadReason = (MediaUploadReason) getIntent().getSerializableExtra("media_upload_reason_key");

        initRecyclerView();
        initUploadPanel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload_queue_toolbar, menu);
        // The back arrow icon is set only once the toolbar menu exists.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reruns each time invalidateOptionsMenu is called, which onSuccess does after the first
        // upload. The confirm item is only ever enabled here, never disabled again.
        MenuItem addNewMediaUploadItem = menu.findItem(R.id.action_confirm);

        if (isNewMediaUpload || updateFeed) {
            addNewMediaUploadItem.setIcon(R.drawable.ic_done_black_36dp);
            addNewMediaUploadItem.setEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow goes through onBackPressed, so it sends the same analytics event
            // and follows the same confirm logic as the system back key.
            case android.R.id.home: {
                onBackPressed();
            }
            return true;
            case R.id.action_confirm: {

                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Confirm button click");

                onConfirmPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The no-argument Handler constructor binds to the calling thread's looper, the main
        // thread here. handleMessage therefore touches views on the UI thread even though the
        // messages come from the loader thread. A fresh handler is made on every onStart.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FETCH_STARTED: {
                        showLoading();
                    }
                    break;

                    case FETCH_COMPLETED: {

                        // The adapter gets the whole reloaded list, then startAllMediaUpload picks
                        // the WAIT and FAIL items. Items in any other state are only displayed. A
                        // load with no rows shows the info layout instead.
                        if (uploadQueueMediaItems.size() > 0) {
                            //update the RecyclerView
                            adapter.updateDataSet(uploadQueueMediaItems);

                            showRecyclerView();

                            startAllMediaUpload();
                        } else {
                            showEmpty();
                        }

                    }
                    break;

                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume starts a new loader, so coming back to the screen reloads the queue and runs
        // startAllMediaUpload again. Items already in PREPARE or later are skipped there.
        refreshMediaData();
    }

    public void refreshMediaData() {
        // Replaces the thread field each time, so abortLoading can only reach the most recently
        // started loader. This is also called from the worker thread in cancelAllMediaRequest.
        thread = new Thread(new MediaLoaderRunnable());
        thread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the task list and HTTP client on the application so tasks and requests started
        // here can still be found after this instance stops.
        myTotApp.setUploadTaskInfo(uploadTaskList, mediaInteractor.getAsyncHttpClient());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is stopped and joined first, then queued messages are removed and the handler
        // dropped. This way no FETCH_COMPLETED reaches the views of a destroyed activity.
        abortLoading();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Interrupts thread, if it's in progress.
     */
    private void abortLoading() {
        if (thread == null) return; //nothing to do
        // interrupt only sets a flag. MediaLoaderRunnable checks it at the start, per row and at
        // the end, so join blocks until the loader reaches one of those checks or finishes,
        // including any database query in progress.
        if (thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void initRecyclerView() {

        // spanCount is the grid's column count and itemSpanCount is how many columns one media
        // item takes. For example, 4 and 2 would give two items per row.
        int spanCount = getResources().getInteger(R.integer.upload_queue_span_count);
        final int itemSpanCount = getResources().getInteger(R.integer.upload_queue_media_span_count);

        adapter = new UploadQueueAdapter(new ArrayList<>(), this, this);
        UploadQueueItemDecoration itemDecoration = new UploadQueueItemDecoration(spanCount,
                getResources().getDimensionPixelSize(R.dimen.item_padding));

        recyclerView.addItemDecoration(itemDecoration);
        GridLayoutManager layoutManager = new SmoothScrollGridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case R.layout.item_upload_media:
                        return itemSpanCount;
                    default:
                        return -1;
                }

            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations are off so the frequent notifyItemChanged calls from progress updates
        // redraw an item in place instead of cross-fading it on every update.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        adapter.setDisplayHeadersAtStartUp(true);
    }

    /**
     * Initialise buttons that will be used to manage upload queue.
     */

    private void initUploadPanel() {

        // Its visibility is switched by showLoading, showRecyclerView and showEmpty, so it is only
        // visible while the list is shown.
        uploadControlPanel = findViewById(R.id.upload_control);

        // configure cancel all media upload button
        cancelAllMediaButton = findViewById(R.id.cancel_all_btn);
        cancelAllMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Cancel all click");

                // The dialog only closes through its buttons because taps outside are ignored. The
                // negative button just closes it, and the positive button runs
                // cancelAllMediaUpload.
                MaterialAlertDialogBuilder alertDialogPopup = new MaterialAlertDialogBuilder(UploadQueueActivity.this);

                alertDialogPopup.setTitle(getString(R.string.cancel_all_uploads_dialog_title));
                alertDialogPopup.setMessage(getString(R.string.cancel_all_uploads_dialog_message));
                alertDialogPopup.setIcon(R.drawable.ic_circle_notification_yellow_36dp);

                alertDialogPopup.setPositiveButton(R.string.cancel_upload_positive_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Confirm cancel all");

                                cancelAllMediaUpload();
                            }
                        });

                alertDialogPopup.setNegativeButton(R.string.cancel_upload_negative_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog alertDialog = alertDialogPopup.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }

        });
        // end configure cancel all media upload button

        // configure repeat all media upload button
        repeatAllMediaButton = findViewById(R.id.repeat_all_btn);
        repeatAllMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Repeat all click");

                repeatAllMediaUpload();
            }
        });
        // end configure repeat all media upload button
    }

    /**
     * Runs on the main thread from the handler. Every adapter position is cast to
     * UploadQueueMediaItem, so the adapter must hold only that item type. AsyncTask.execute runs
     * tasks one at a time on a single background thread, so the files are prepared in turn, in
     * adapter order.
     */
    public void startAllMediaUpload() {

        // The application object may have had no list to give in onCreate.
        if (uploadTaskList == null) {
            uploadTaskList = new ArrayList<>();
        }

        for (int i = 0; i < adapter.getItemCount(); i++) {
            UploadQueueMediaItem qualifiedItem = (UploadQueueMediaItem) adapter.getItem(i);

            // Only WAIT and FAIL items are started; PREPARE, UPLOAD and UPLOAD_COMPLETE items are
            // left as they are.
            if (qualifiedItem.getUploadState() == MediaUploadState.WAIT ||
                    qualifiedItem.getUploadState() == MediaUploadState.FAIL) {

                switch (qualifiedItem.getMediaType()) {
                    case PHOTO:
                        PreparePhotoFile preparePhotoFile = new PreparePhotoFile();
                        AsyncTask executablePhotoTask = preparePhotoFile.execute(qualifiedItem);
                        uploadTaskList.add(executablePhotoTask);
                        break;

                    case VIDEO:
                        PrepareVideoFile prepareVideoFile = new PrepareVideoFile();
                        AsyncTask executableVideoTask = prepareVideoFile.execute(qualifiedItem);
                        uploadTaskList.add(executableVideoTask);
                        break;
                }

                // The state is set right away, in memory and in its row, before the task
                // finishes, so neither a second pass over the adapter nor a reload of the queue
                // starts this item again.
                qualifiedItem.setUploadState(MediaUploadState.PREPARE);
                updateDatabaseEntry(qualifiedItem);
            }
        }

        // The bulk database update moves the WAIT rows to PREPARE as well.
        updateMediaDbRecordState(MediaUploadState.WAIT.toString(), MediaUploadState.PREPARE.toString());
    }

    /**
     * Retries only FAIL items. Each item is sent again directly or prepared again, depending on
     * whether it still carries upload parameters.
     */
    public void repeatAllMediaUpload() {

        for (int i = 0; i < adapter.getItemCount(); i++) {
            UploadQueueMediaItem qualifiedItem = (UploadQueueMediaItem) adapter.getItem(i);

            if (qualifiedItem.getUploadState() == MediaUploadState.FAIL) {
                repeatMediaUpload(qualifiedItem);
            }
        }
    }

    /**
     * If an earlier preparation left RequestParams on the item, they are sent again as they are
     * and the files aren't rebuilt. Otherwise the matching preparation task runs first, and the
     * item is marked PREPARE on screen and in its row.
     */
    private void repeatMediaUpload(UploadQueueMediaItem item) {
        RequestParams requestParams = item.getUploadData();

        if (requestParams != null) {
            uploadMediaRequest(item.getId(), item.getUploadID(), item.getMediaType(), item.getMediaServerUrl(), requestParams);
        } else {
            if (item.getMediaType() == MediaType.VIDEO) {
                PrepareVideoFile prepareVideoFile = new PrepareVideoFile();
                prepareVideoFile.execute(item);
            } else {
                PreparePhotoFile preparePhotoFile = new PreparePhotoFile();
                preparePhotoFile.execute(item);
            }
            updateMediaItemState(item.getId(), item.getUploadID(), MediaUploadState.PREPARE);
        }
    }

    public void cancelAllMediaUpload() {
        cancelAllMediaRequest();
    }

    /**
     * Marks the item UPLOAD and sends its multipart body. The listener reports progress and then
     * either UPLOAD_COMPLETE or FAIL. Every update looks the item up again by both ids, so a
     * removed item is skipped.
     */
    public void uploadMediaRequest(final long uploadMediaItemID, final long uploadID, MediaType mediaType,
                                   String requestURL, RequestParams requestParams) {

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Upload media request");

        //update state of item to UPLOAD
        myTotApp.getCurrentUploadQueueActivity()
                .updateMediaItemState(uploadMediaItemID, uploadID, MediaUploadState.UPLOAD);

        mediaInteractor.uploadMediaFile(mediaType, requestURL, requestParams, new MediaUploadListener() {
            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
                // Progress is kept in memory only. For example, 512000 of 2048000 bytes written is
                // stored as a quarter done, and the item is redrawn.
                myTotApp.getCurrentUploadQueueActivity()
                        .updateMediaUploadProgress(uploadMediaItemID, uploadID, bytesWritten, totalSize);
            }


            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {

                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Upload media successful");

                myTotApp.getCurrentUploadQueueActivity()
                        .updateMediaItemState(uploadMediaItemID, uploadID, MediaUploadState.UPLOAD_COMPLETE);

                // Only the first success in this instance rebuilds the menu so
                // onPrepareOptionsMenu enables confirm. Later successes find updateFeed already
                // true.
                if(!updateFeed) {
                    //in case that first uploaded media then invalidate options menu
                    invalidateOptionsMenu();
                }

                updateFeed = true;
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse, final Throwable e) {

                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Upload media fail");

                // Only the insufficient-storage status gets a toast. Every failure moves the item
                // to FAIL, where the repeat buttons can pick it up.
                if (statusCode == MyTotHttpResponseCodes.INSUFFICIENT_STORAGE_ERROR) {
                    Toast.makeText(UploadQueueActivity.this, R.string.insufficient_storage_error, Toast.LENGTH_SHORT).show();
                }

                myTotApp.getCurrentUploadQueueActivity()
                        .updateMediaItemState(uploadMediaItemID, uploadID, MediaUploadState.FAIL);
            }
        });
    }

    /**
     * The position is -1 when the item is no longer in the adapter, for example after it was
     * cancelled. In that case neither the item nor its row changes. Otherwise the new state is
     * drawn and written to the database on the calling thread.
     */
    public void updateMediaItemState(long uploadMediaItemID, long uploadID, MediaUploadState state) {
        int position = adapter.getCurrentItemPosition(uploadMediaItemID, uploadID);

        if (position != -1) {
            UploadQueueMediaItem item = (UploadQueueMediaItem) adapter.getItem(position);
            item.setUploadState(state);
            adapter.notifyItemChanged(position);

            updateDatabaseEntry(item);
        }
    }

    /**
     * Unlike a state change, progress is not written to the database.
     */
    public void updateMediaUploadProgress(long uploadMediaItemID, long uploadID, long bytesWritten, long totalSize) {
        int position = adapter.getCurrentItemPosition(uploadMediaItemID, uploadID);

        if (position != -1) {
            UploadQueueMediaItem item = (UploadQueueMediaItem) adapter.getItem(position);
            item.setUploadProgress(bytesWritten, totalSize);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Stores only upload_state. With no % or _ in the argument, LIKE against the id's digits
     * behaves as an equality test: "42" matches only row 42 of this user.
     */
    public void updateDatabaseEntry(UploadQueueMediaItem item) {

        ContentValues updateState = new ContentValues();
        updateState.put("upload_state", item.getUploadState().toString());

        String selection = "_id LIKE ? AND user_id = ?";
        String[] selectionArgs = {String.valueOf(item.getId()), userID};

        writableDatabase.update(
                "media_upload",
                updateState,
                selection,
                selectionArgs);
    }

    /**
     * Called from DeleteMediaDbRecordTask's background thread. It uses the same id and user match
     * as updateDatabaseEntry.
     */
    public void deleteDatabaseEntry(UploadQueueMediaItem item) {

        String selection = "_id LIKE ? AND user_id = ?";
        String[] selectionArgs = {String.valueOf(item.getId()), userID};

        writableDatabase.delete("media_upload", selection, selectionArgs);
    }

    /**
     * Deletes the row in the background, then removes the item from the adapter. Any later
     * callback for this item finds position -1 and changes nothing.
     */
    public void cancelMediaRequest(UploadQueueMediaItem uploadQueueItem) {
        DeleteMediaDbRecordTask deleteMediaDbRecordTask = new DeleteMediaDbRecordTask();
        deleteMediaDbRecordTask.execute(uploadQueueItem);
    }

    /**
     * Running preparation tasks are cancelled with interruption, so their onPostExecute is skipped
     * and no upload starts from them. Then all HTTP requests on the client are cancelled. Last, a
     * worker thread deletes this user's FAIL, WAIT, PREPARE and UPLOAD rows and reloads the list,
     * which keeps UPLOAD_COMPLETE and SUCCESS rows.
     */
    public void cancelAllMediaRequest() {

        if (uploadTaskList != null) {
            for (AsyncTask item : uploadTaskList) {
                if (item.getStatus() == AsyncTask.Status.RUNNING) {
                    item.cancel(true);
                }
            }
        }

        mediaInteractor.getAsyncHttpClient().cancelAllRequests(true);

        Thread deleteMediaDbRecord = new Thread() {

            public void run() {

                String selection = "(upload_state LIKE ? OR " +
                        "upload_state LIKE ? OR + " +
                        "upload_state LIKE ? OR + " +
                        "upload_state LIKE ?) AND " +
                        "user_id = ?";

                String[] selectionArgs = {MediaUploadState.FAIL.toString(),
                        MediaUploadState.WAIT.toString(),
                        MediaUploadState.PREPARE.toString(),
                        MediaUploadState.UPLOAD.toString(),
                        userID};

                writableDatabase.delete("media_upload",
                        selection,
                        selectionArgs);

                // Called on the worker thread. The loader still reports through handler, so the
                // list is redrawn on the main thread.
                refreshMediaData();
            }
        };

        deleteMediaDbRecord.start();

    }

    /**
     * The row delete runs on a background thread and the adapter removal in onPostExecute on the
     * main thread. The position is looked up only then, because other removals may have shifted it
     * meanwhile.
     */
    private class DeleteMediaDbRecordTask extends AsyncTask<UploadQueueMediaItem, Void, UploadQueueMediaItem> {
        @Override
        protected UploadQueueMediaItem doInBackground(UploadQueueMediaItem... forDeleting) {

            UploadQueueMediaItem deletedItem = forDeleting[0];

            deleteDatabaseEntry(deletedItem);
            return deletedItem;
        }

        @Override
        protected void onPostExecute(UploadQueueMediaItem uploadQueueMediaItem) {
            if (uploadQueueMediaItem != null) {
                adapter.removeItem(adapter.getGlobalPositionOf(uploadQueueMediaItem));
            }
        }
    }

    /**
     * The adapter passes a position, which is cast to the queue item type like every other adapter
     * item in this class.
     */
    @Override
    public void onRepeatUploadClick(int position) {

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Repeat upload click");

        repeatMediaUpload((UploadQueueMediaItem) adapter.getItem(position));
    }

    @Override
    public void onCancelUploadClick(int position) {

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Cancel upload click");

        UploadQueueMediaItem item = (UploadQueueMediaItem) adapter.getItem(position);
        cancelMediaRequest(item);
    }


    /**
     * Builds a photo's upload body from three resized copies of the source image plus a JSON part
     * of its properties, then starts the upload from onPostExecute.
     */
    private class PreparePhotoFile extends AsyncTask<UploadQueueMediaItem, Void, UploadQueueMediaItem> {

        @Override
        protected UploadQueueMediaItem doInBackground(UploadQueueMediaItem... preparedItem) {

            UploadQueueMediaItem itemForUpload = preparedItem[0];
            RequestParams requestParams = new RequestParams();

            Bitmap.CompressFormat outputFormat;
            File originalFile = new File(itemForUpload.getUrl());
            File compressFile;
            File originalResizedFile;
            File thumbnailFile;

            //checking the file format/extension
            String fileName = originalFile.getName();
            // The extension is the text after the last dot, so "IMG_1.png" gives "png". A name
            // with no dot gives the whole name. The match is case-sensitive, so "PNG" or any other
            // extension is written as JPEG.
            String fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);

            switch (fileExtension) {
                case "png":
                    outputFormat = Bitmap.CompressFormat.PNG;
                    break;

                case "jpg":
                    outputFormat = Bitmap.CompressFormat.JPEG;
                    break;

                default:
                    outputFormat = Bitmap.CompressFormat.JPEG;
                    break;
            }

            // Copies made from the same source: 2560x2560 at quality 90, 1280x720 at 90 and
            // 612x816 at 30, each in its own cache folder. An IOException from the EXIF read or
            // from adding a file part skips the remaining steps, so the body may carry only some
            // files.
            try {
                //getting image size
                ExifInterface imgExif = new ExifInterface(itemForUpload.getUrl());
                // When a size tag is missing, the original-copy bound of 2560 is used as the image
                // size.
                int imgWidth = imgExif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, originalPhotoWidth);
                int imgHeight = imgExif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, originalPhotoHeight);

                //create the original file
                originalResizedFile = compressMediaFile(originalFile, imgWidth, imgHeight,
                        originalPhotoWidth, originalPhotoHeight,
                        90, outputFormat,
                        R.string.original_media_cache_folder);

                //create the compressed file
                compressFile = compressMediaFile(originalFile, imgWidth, imgHeight,
                        compressedPhotoWidth, compressedPhotoHeight,
                        90, outputFormat,
                        R.string.compress_media_cache_folder);

                //create the thumbnail file
                thumbnailFile = compressMediaFile(originalFile, imgWidth, imgHeight,
                        thumbnailWidth, thumbnailHeight,
                        30, outputFormat,
                        R.string.media_thumbnail_cache_folder);

                //-- building request parameters
                //first part of boundary
                requestParams.put(getString(R.string.original_media_file_header), originalResizedFile);
                //second part of boundary
                requestParams.put(getString(R.string.media_file_header), compressFile);
                //third part of boundary
                requestParams.put(getString(R.string.thumbnail_header), thumbnailFile);


            } catch (IOException e) {
                e.printStackTrace();
            }

            //building boundary with media properties for upload
            PhotoModel photo = new PhotoModel(itemForUpload.getMomentID(),
                    itemForUpload.getCreationDate(),
                    itemForUpload.getChildID(),
                    itemForUpload.getPrivacy().toString());

            // The properties part is added even when the file parts failed, so a retry resends
            // whatever was built.
            String metaMediaData = GsonRequest.GSON.toJson(photo);
            //forth part of boundary
            requestParams.put(getString(R.string.media_properties_header), metaMediaData);

            // Kept on the item so repeatMediaUpload can resend the same body without preparing it
            // again.
            itemForUpload.setUploadData(requestParams);

            return itemForUpload;
        }

        /**
         * Each bound is the smaller of the source size and the target, and the target is used when
         * the source size is 0. For example, a 4000x3000 image aimed at 1280x720 is capped at
         * 1280x720, while an 800x600 one keeps 800x600. The result is the compressed file.
         */
        private File compressMediaFile(File originalFile, int originalWidth, int originalHeight, int destWidth, int destHeight,
                                       int compressQuality, Bitmap.CompressFormat compressFormat, int destFolderID) {

            try {

                originalFile = new Compressor(UploadQueueActivity.this)
                        .setMaxWidth(originalWidth == 0 ? destWidth : originalWidth >= destWidth ? destWidth : originalWidth)
                        .setMaxHeight(originalHeight == 0 ? destHeight : originalHeight >= destHeight ? destHeight : originalHeight)
                        .setQuality(compressQuality)
                        .setCompressFormat(compressFormat)
                        .setDestinationDirectoryPath(getCacheDir().getPath() + getString(destFolderID))
                        .compressToFile(originalFile);

            } catch (IOException e) {
                // on failure the original file is returned unchanged
            } catch (NullPointerException e) {
                // on failure the original file is returned unchanged
            }

            return originalFile;
        }

        @Override
        protected void onPostExecute(UploadQueueMediaItem item) {

            // Leaves the shared task list before handing the item on, so cancelAllMediaRequest no
            // longer sees a finished task.
            uploadTaskList.remove(this);

            myTotApp.getCurrentUploadQueueActivity()
                    .uploadMediaRequest(item.getId(), item.getUploadID(), item.getMediaType(), item.getMediaServerUrl(), item.getUploadData());
        }
    }

    /**
     * Sends the video file unchanged, with a JPEG thumbnail at quality 85 and a JSON part of its
     * properties, then starts the upload from onPostExecute.
     */
    private class PrepareVideoFile extends AsyncTask<UploadQueueMediaItem, Void, UploadQueueMediaItem> {
        @Override
        protected UploadQueueMediaItem doInBackground(UploadQueueMediaItem... videoFileForUpload) {

            //-- preparing video for upload

            UploadQueueMediaItem item = videoFileForUpload[0];
            RequestParams requestParams = new RequestParams();

            //reading original file for upload
            File originalFile = new File(item.getUrl());
            String thumbnailName = originalFile.getName();
            // The thumbnail shares the video's base name with a .jpg extension, for example
            // clip.mp4 gives clip.jpg, and a name with no dot, such as clip, gives clip.jpg too.
            thumbnailName = (thumbnailName.lastIndexOf(".") < 0 ? thumbnailName
                    : thumbnailName.substring(0, thumbnailName.lastIndexOf("."))).concat(".jpg");

            //check the cache directory for output file
            String outputFilePath = UploadQueueActivity.this.getCacheDir().getPath() +
                    getString(R.string.media_thumbnail_cache_folder);

            File cacheFolder = new File(outputFilePath);
            if (!cacheFolder.exists()) {
                // Only the last path level is created. The app's cache directory itself already
                // exists.
                cacheFolder.mkdir();
            }

            //get thumbnail for video file
            Bitmap thumbnail = localMediaInteractor.getVideoThumbnailBitmap(item.getUrl());
            if (thumbnail == null) {
                // When no frame can be read, a blank bitmap of the thumbnail bounds is written
                // instead, so a thumbnail file is still produced.
                thumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
            }

            //write thumbnail to the cache folder
            File thumbnailFile = new File(outputFilePath, thumbnailName);
            try {
                // An IOException while writing the thumbnail skips both file parts, leaving only
                // the properties part.
                FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);

                outputStream.flush();
                outputStream.close();

                //-- preparing thumbnail and video file for upload
                //first part of boundary
                requestParams.put(getString(R.string.original_media_file_header), originalFile);

                //second part of boundary
                requestParams.put(getString(R.string.thumbnail_header), thumbnailFile);

            } catch (IOException e) {
                e.printStackTrace();
            }

            //building boundary with media properties for upload
            VideoModel video = new VideoModel(item.getMomentID(),
                    item.getVideoDuration().longValue(),
                    item.getCreationDate(),
                    item.getChildID(),
                    item.getPrivacy().toString());

            // The duration is stored as a long in VideoModel, next to the moment, date, child and
            // privacy values.
            String metaMediaData = GsonRequest.GSON.toJson(video);
            //third part of boundary
            requestParams.put(getString(R.string.media_properties_header), metaMediaData);

            item.setUploadData(requestParams);

            return item;

        }

        @Override
        protected void onPostExecute(UploadQueueMediaItem item) {

            uploadTaskList.remove(this);

            myTotApp.getCurrentUploadQueueActivity()
                    .uploadMediaRequest(item.getId(), item.getUploadID(), item.getMediaType(), item.getMediaServerUrl(), item.getUploadData());
        }
    }

    /**
     * Runnable that loads information about queued media files from the local db.
     * It stops early when the thread is interrupted.
     */
    private class MediaLoaderRunnable implements Runnable {

        /**
         * Reads this user's unfinished rows into a fresh list, copies it into
         * uploadQueueMediaItems and posts FETCH_COMPLETED. An interrupt ends the run at the next
         * check without posting.
         */
        @Override
        public void run() {
            // we want this thread to run with background priority
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // The loading view is shown only when the list is empty, so a reload after resume
            // keeps the current items on screen.
            if (adapter == null || adapter.getItemCount() == 0) {
                Message msg = handler.obtainMessage();
                msg.what = FETCH_STARTED;
                msg.sendToTarget();
            }

            if (Thread.interrupted()) return;

            String sortOrder = "date_taken";

            String[] projection = {
                    "_id",
                    "moment_id",
                    "media_server_site",
                    "media_type",
                    "filename",
                    "url",
                    "date_taken",
                    "video_duration",
                    "child_id",
                    "privacy",
                    "upload_id",
                    "upload_state"
            };

            // Excludes only SUCCESS, so UPLOAD_COMPLETE rows stay listed until confirm or back
            // turns them into SUCCESS. Rows come sorted by date_taken ascending.
            String selection = "user_id = ? AND upload_state != ?";
            String[] selectionArgs = {userID,
                    MediaUploadState.SUCCESS.toString()};

            Cursor uploadQueueMediaCursor = writableDatabase.query(
                    "media_upload",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            // A null cursor posts ERROR and ends the load without touching the list.
            if (uploadQueueMediaCursor == null){
                Message msg = handler.obtainMessage();
                msg.what = ERROR;
                msg.sendToTarget();
                return;
            }

            ArrayList<AbstractFlexibleItem> mediaList = new ArrayList();
            while (uploadQueueMediaCursor.moveToNext()) {
                // To make cancel request process faster. The cursor is closed on the way out.
                if (Thread.interrupted()) {
                    uploadQueueMediaCursor.close();
                    return;
                }

                // Columns are found by name through projection. A null moment id is kept as null.
                // Privacy and state use valueOf, so the stored text must equal an enum constant
                // name or an IllegalArgumentException ends the run.
                UploadQueueMediaItem uploadQueueMediaItem = new UploadQueueMediaItem(
                        uploadQueueMediaCursor.getLong(uploadQueueMediaCursor.getColumnIndex(projection[0])),//id,
                        uploadQueueMediaCursor.isNull(uploadQueueMediaCursor.getColumnIndex(projection[1])) ? null :
                                uploadQueueMediaCursor.getInt(uploadQueueMediaCursor.getColumnIndex(projection[1])),//mediaMomentID,
                        uploadQueueMediaCursor.getString(uploadQueueMediaCursor.getColumnIndex(projection[2])),//mediaSite,
                        convertLocalFileType(uploadQueueMediaCursor.getInt(uploadQueueMediaCursor.getColumnIndex(projection[3]))),//mediaType,
                        uploadQueueMediaCursor.getString(uploadQueueMediaCursor.getColumnIndex(projection[4])),//mediaFileName,
                        uploadQueueMediaCursor.getString(uploadQueueMediaCursor.getColumnIndex(projection[5])),//url,
                        new DateTime(uploadQueueMediaCursor.getLong(uploadQueueMediaCursor.getColumnIndex(projection[6]))),//creationDate,
                        uploadQueueMediaCursor.getLong(uploadQueueMediaCursor.getColumnIndex(projection[7])),//videoDuration,
                        uploadQueueMediaCursor.getInt(uploadQueueMediaCursor.getColumnIndex(projection[8])),//childID,
                        PrivacyAccess.valueOf(uploadQueueMediaCursor.getString(uploadQueueMediaCursor.getColumnIndex(projection[9]))),//mediaPrivacy,
                        uploadQueueMediaCursor.getLong(uploadQueueMediaCursor.getColumnIndex(projection[10])),//uploadID,
                        MediaUploadState.valueOf(uploadQueueMediaCursor.getString(uploadQueueMediaCursor.getColumnIndex(projection[11])))//uploadState
                );

                mediaList.add(uploadQueueMediaItem);
            }

            uploadQueueMediaCursor.close();

            // The list is created once and then reused. It is refilled only after the cursor has
            // been read fully, so an interrupted load leaves the previous contents in place.
            if (uploadQueueMediaItems == null) {
                uploadQueueMediaItems = new ArrayList();
            }

            uploadQueueMediaItems.clear();
            uploadQueueMediaItems.addAll(mediaList);

            Message msg = handler.obtainMessage();
            msg.what = FETCH_COMPLETED;
            msg.sendToTarget();

            if (Thread.interrupted()) return;
        }
    }

    //-- end Runnable

    private void updateMediaDbRecordState(String mediaStateForChange, String newMediaState) {

        // Moves every row of this user from one state to another on a worker thread. Adapter items
        // are not touched, and this write may land before or after per-item updates made on the
        // main thread.
        Thread uploadPreparingMediaState = new Thread() {
            public void run() {
                ContentValues updateState = new ContentValues();
                updateState.put("upload_state", newMediaState);

                String selection = "upload_state LIKE ? " +
                        " AND " +
                        "user_id = ?";

                String[] selectionArgs = {mediaStateForChange, userID};

                writableDatabase.update(
                        "media_upload",
                        updateState,
                        selection,
                        selectionArgs);
            }
        };

        uploadPreparingMediaState.start();
    }

    /**
     * Any code other than the video code falls back to PHOTO.
     */
    private MediaType convertLocalFileType(Integer appMediaType) {

        // stored media type codes: 1 - photo, 3 - video
        switch (appMediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return MediaType.PHOTO;

            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return MediaType.VIDEO;

            default:
                return MediaType.PHOTO;
        }
    }

    /**
     * Runs only when the adapter reports uploaded media. Marking those rows SUCCESS keeps them out
     * of the next load.
     */
    private void updateUploadedMediaState() {
        if (adapter.isHaveUploadedMedia()) {
            updateMediaDbRecordState(MediaUploadState.UPLOAD_COMPLETE.toString(), MediaUploadState.SUCCESS.toString());
        }
    }

    /**
     * Marks finished uploads, then starts MainActivity as a new task that clears the current one,
     * which removes this screen and its back stack.
     */
    public void onConfirmPressed() {

        updateUploadedMediaState();

        Intent intent = new Intent(UploadQueueActivity.this, MainActivity.class);

        // For MOMENT_FEED without a child, and with no reason (opened from the app menu),
        // MainActivity starts with no start action.
        switch (mediaUploadReason == null ? MediaUploadReason.MOMENT_FEED : mediaUploadReason) {
            case MOMENT_FEED: {

                if (currentChild != null) {
                    intent.putExtra("main_activity_on_start_action_key",
                            MainActivity.MainActivityOnStartAction.OPEN_MOMENT_FEED);
                    intent.putExtra("child_key", currentChild);
                }
                break;
            }

            // The milestone feed is opened without a child extra. Any reason other than these two
            // adds no extras.
            case CHILD_MILESTONE: {
                intent.putExtra("main_activity_on_start_action_key",
                        MainActivity.MainActivityOnStartAction.OPEN_CHILD_MILESTONE_FEED);

                break;
            }
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Back button click");

        // For a new upload, back acts as confirm and MainActivity replaces the task. Otherwise
        // only finished uploads are marked before the normal back handling.
        if (isNewMediaUpload) {
            onConfirmPressed();
        } else {
            updateUploadedMediaState();
        }

        super.onBackPressed();
    }

    private void openWelcomeActivity() {
        // The task is cleared so the welcome screen is the only one left.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void showLoading() {
        // Each show method leaves one view state: loading shows the progress bar, content shows
        // the list with its control panel, and empty shows the info layout.
        recyclerView.setVisibility(View.GONE);
        uploadControlPanel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        uploadControlPanel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        uploadControlPanel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }
}
