/*
 * Shows one child's moments as a three-column grid feed in which age headers, moment descriptions
 * and notes span a full row and photos and videos take one cell each. Loading is a chain of steps
 * linked by messages to a handler on the main thread: read the last request time from the local
 * database, download new moment pages from the server, save them to the database, then read every
 * moment back with its media and rebuild the adapter. Worker threads fill the shared fields for
 * the moment list, downloaded moments, child and request time, and each step posts the next
 * message only after it has written them, so every step sees the previous step's results. The
 * add-media menu, caption editor and full-screen viewer are opened for results, and a
 * MOMENT_FEED_DATA_CHANGED result restarts the chain. Deleting a moment and the rate-app prompts
 * run through dialogs.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.moment_feed.interactor.edit_moment.EditMomentCaptionActivity;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.note.NoteActivity;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenReason;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.ChildAgeHeader;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.GridFeedClickListener;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.GridMediaFeedAdapter;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.GridMediaFeedItemDecoration;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.MomentDescriptionItem;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.NoteItem;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.PhotoItem;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter.VideoItem;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.utils.GridMediaFeedChildToolbarView;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.ChildAgeConverter;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.interactor.web.MomentInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentListModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.FileModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.media.PhotoModel;
import com.braribex.mytot.model.media.VideoModel;
import com.braribex.mytot.model.utils.MediaType;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Receives the adapter's item callbacks through GridFeedClickListener, which covers media taps,
 * per-moment add, edit and delete buttons, and the rate-app row. The fast-scroller state callback
 * is implemented empty.
 */
public class GridMediaFeedFragment extends Fragment implements GridFeedClickListener, FastScroller.OnScrollStateChangeListener {
    /**
     * Message codes for the load handler, numbered in the order of the chain.
     * MOMENTS_DATA_DB_FETCH_ERROR has no case of its own in handleMessage and goes to the default
     * branch.
     */
    private static final int MOMENT_FEED_INITIALIZATION_STARTED = 2000;
    private static final int LAST_MOMENT_DATA_REQUEST_TIME_INITIALIZED = 2001;
    private static final int NEW_MOMENTS_DATA_DOWNLOADED = 2002;
    private static final int NO_NEW_MOMENTS_DATA_DOWNLOADED = 2003;
    private static final int NEW_MOMENTS_DATA_SAVE_COMPLETED = 2004;
    private static final int MOMENTS_DATA_DB_FETCH_COMPLETED = 2005;
    private static final int MOMENTS_DATA_DB_FETCH_ERROR = 2006;

    /**
     * Created once per view with an empty list. updateMomentFeed replaces its whole data set on
     * every load.
     */
    private GridMediaFeedAdapter adapter;
    private MainActivity mainActivity;
    private MyTotApp myTotApp;
    /**
     * Read on the main thread and on worker threads. When a download finishes with loadComplete,
     * it is replaced by the copy in the server response.
     */
    private ChildModel child;
    private MomentInteractor momentInteractor;
    /**
     * Holds the rate-app status and the time the rate prompt was last answered with "later" or
     * with a dislike.
     */
    private SharedPreferences mPreferences;
    private Tracker mTracker;

    /**
     * Cleared on the main thread when a load starts and filled by MomentsDataLoaderRunnable on a
     * worker thread. The main thread reads it only after MOMENTS_DATA_DB_FETCH_COMPLETED. Its
     * order follows the query, with the moment that has the latest latest_media_date first.
     */
    private ArrayList<MomentModel> currentMomentModelList = new ArrayList<>();

    /**
     * Null until a row for this child is read from moment_data_request_time. It is sent with every
     * page request and is replaced from the response once the download completes.
     */
    private DateTime lastMomentDataRequestTime = null;
    /**
     * Collects the moments from every page of one download. It is cleared when each download
     * starts and is read by MomentsDataSaverRunnable.
     */
    private ArrayList<MomentModel> newMomentsData = new ArrayList<>();
    private MyTotDbHelper myTotDbHelper;
    /**
     * Opened from this fragment's own helper and used only by deleteFromUploadMediaDB. The load
     * steps use the activity's database instead.
     */
    private SQLiteDatabase writableDatabase;
    /**
     * The category for every analytics event this fragment sends.
     */
    private String trackerCategory = "Moment feed screen";

    // Views
    private View view;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ProgressBar progressBar;
    private LinearLayout infoLayout;
    private ImageView infoImage;
    private TextView infoTitle;
    private TextView infoText;
    private RecyclerView recyclerView;
    /**
     * Set only when the child's getAdmin() is true. Otherwise it stays null, and the scroll
     * listener and refreshFAB check for that.
     */
    private FloatingActionsMenu addMediaFAB;
    /**
     * Shown while the add-media menu is expanded. A tap on it collapses the menu. It is set only
     * for admins.
     */
    private View FABBackground;
    /**
     * Built with the child as it was when the view was created, and given the current child after
     * each load.
     */
    private GridMediaFeedChildToolbarView childToolbarView;

    // Animations
    private Animation showFAB;
    /**
     * Both animations are loaded only when the add-media menu exists.
     */
    private Animation hideFAB;

    // Moment and media to scroll
    private MomentModel momentToScroll;
    /**
     * One-shot scroll targets set by activity results and by moment deletion. scrollToFeedItem
     * consumes them after a load or a return from the full-screen viewer.
     */
    private MediaModel mediaToScroll;

    // Handler driving the moment feed initialization steps
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_grid_media_feed, container, false);

        // The arguments must carry a ChildModel under "child_key". Without arguments, this line
        // throws.
        child = (ChildModel) getArguments().getSerializable("child_key");
        myTotApp = (MyTotApp) getActivity().getApplication();
        // The host must be a MainActivity. The bottom bar, support screen and shared database are
        // reached through it.
        mainActivity = (MainActivity) getActivity();
        mTracker = myTotApp.getDefaultTracker();

        momentInteractor = new MomentInteractor(getActivity());

        myTotDbHelper = new MyTotDbHelper(getActivity());
        // Opened here for the deletions in deleteFromUploadMediaDB.
        writableDatabase = myTotDbHelper.getWritableDatabase();

        mPreferences = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);

        initToolbar();
        initRecyclerView();
        initInfoLayout();
        initProgressBar();
        initFAB();
        // The handler must exist before the load starts, because every notify method drops its
        // message while handler is null and the chain would stop at its first step.
        initMomentDataHandler();

        // Each view gets a new, empty adapter, so every view starts the load, one recreated from
        // saved state after a rotation too.
        startMomentFeedInitialization();

        return view;
    }

    /**
     * Makes the layout's toolbar the action bar, with an up arrow and no built-in title. A
     * separate TextView carries the child's name only while the bar is fully collapsed.
     */
    private void initToolbar() {
        toolbar = view.findViewById(R.id.toolbar_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        appBarLayout = view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Per-listener state: whether the name is currently shown, and the scroll range cached
            // after the first callback.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = layout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to -totalScrollRange when
                // collapsed. With a range of 300, an offset of -300 sums to 0, and the child's
                // name is shown in the toolbar. The range is read once, on the first callback. The
                // title is set only when the state changes, since each setText asks for a layout
                // that calls this listener again.
                if (scrollRange + verticalOffset == 0) {
                    if (!isShow) {
                        toolbarTitle.setText(child.getName());
                    }
                    isShow = true;
                } else if(isShow) {
                    toolbarTitle.setText("");
                    isShow = false;
                }
            }
        });
        // The bar starts collapsed. After each load, scrollToFeedItem expands it, or keeps it
        // collapsed when it scrolls to a target.
        appBarLayout.setExpanded(false);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // The helper view is tied to the app bar and gets the refreshed child in updateMomentFeed.
        childToolbarView = new GridMediaFeedChildToolbarView(mainActivity, appBarLayout, child);
    }

    private void initInfoLayout() {
        infoLayout = view.findViewById(R.id.info_layout);
        infoImage = view.findViewById(R.id.info_image);
        infoTitle = view.findViewById(R.id.info_title);
        infoText = view.findViewById(R.id.info_text);
    }

    private void initProgressBar() {
        progressBar = view.findViewById(R.id.progress_bar);
    }

    /**
     * No menu items are inflated. Only the navigation icon on the toolbar is replaced with a back
     * arrow.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow arrives with this id and is handled as a back press of the
            // host activity.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Scrolling may have hidden the menu and the bottom bar before the fragment stopped, so
        // both are shown again, with the menu collapsed.
        refreshFAB();
        mainActivity.showBottomBar();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The database that onCreateView opened is closed with the view.
        myTotDbHelper.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The request codes match the launches below: the moment item's caption edit, full-screen
        // media and media upload. MOMENT_FEED_DATA_CHANGED triggers a full reload.
        switch (requestCode) {
            case Constants.FULL_SCREEN_FEED_MOMENT_ITEM_CODE:
                if(resultCode == Constants.MOMENT_FEED_DATA_CHANGED) {
                    // The editor may return the moment under "current_moment_key", so the feed
                    // scrolls back to it after the reload. A null intent leaves no target.
                    momentToScroll = intent != null ? (MomentModel) intent.getSerializableExtra("current_moment_key") : null;
                    startMomentFeedInitialization();
                }
                break;
            case Constants.FULL_SCREEN_FEED_MEDIA_ITEM_CODE:
                // The media target is kept whatever the result code, so the grid also returns to
                // the last media viewed full screen when nothing changed.
                mediaToScroll = intent != null ? (MediaModel) intent.getSerializableExtra("current_media_key") : null;

                if(resultCode == Constants.MOMENT_FEED_DATA_CHANGED) {
                    startMomentFeedInitialization();
                } else {
                    // Nothing changed, so the current adapter contents are kept and only the
                    // scroll position is restored.
                    scrollToFeedItem();
                }
                break;
            case Constants.UPLOAD_NEW_MEDIA_CODE:
                if(resultCode == Constants.MOMENT_FEED_DATA_CHANGED) {
                    startMomentFeedInitialization();
                }
        }
    }

    protected void initRecyclerView() {
        // The adapter starts empty and is filled only when the first load reaches
        // updateMomentFeed.
        adapter = new GridMediaFeedAdapter(new ArrayList<AbstractFlexibleItem>(), this, getActivity(), child);

        recyclerView = view.findViewById(R.id.recycler_view);
        // Three columns. The lookup gives age headers, descriptions and new-style notes the full
        // width of 3, and every other view type, file and rate-app rows included, one cell. For
        // example, a moment with four photos uses a full row for its description, then a row of
        // three photos and a row holding one.
        GridLayoutManager layoutManager = new SmoothScrollGridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case R.layout.item_moment_feed_age_header:
                    case R.layout.item_moment_feed_description:
                    case R.layout.item_moment_feed_note:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Registers a spacing value set for each view type. Age headers get all zeros.
        recyclerView.addItemDecoration(
                new GridMediaFeedItemDecoration(getActivity())
                        .addItemViewType(R.layout.item_moment_feed_age_header, 0, 0, 0, 0)
                        .addItemViewType(R.layout.item_moment_feed_note_old, 10, 15, 10, 15)
                        .addItemViewType(R.layout.item_moment_feed_file, 10, 15, 10, 15)
                        .addItemViewType(R.layout.item_moment_feed_photo, 5, 5, 5, 5)
                        .addItemViewType(R.layout.item_moment_feed_video, 5, 5, 5, 5)
                        .addItemViewType(R.layout.item_moment_feed_note, 0, 5, 0, 5)
                        .addItemViewType(R.layout.item_moment_feed_rate_app, 10, 15, 10, 15)
                        .withEdge(true)
        );

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) collapses and hides the menu with its animation and
                // hides the bottom bar, and scrolling up shows both again. The isShown checks keep
                // the animation from restarting on every scroll event. For non-admins only the
                // bottom bar is toggled, and dy of 0 changes nothing.
                if(dy > 0) {
                    if(addMediaFAB != null) {
                        if(addMediaFAB.isShown()) {
                            addMediaFAB.collapse();
                            addMediaFAB.startAnimation(hideFAB);
                            addMediaFAB.setVisibility(View.GONE);
                            mainActivity.hideBottomBar();
                        }
                    } else {
                        mainActivity.hideBottomBar();
                    }
                } else if(dy < 0) {
                    if(addMediaFAB != null) {
                        if(!addMediaFAB.isShown()) {
                            addMediaFAB.setVisibility(View.VISIBLE);
                            addMediaFAB.startAnimation(showFAB);
                            mainActivity.showBottomBar();
                        }
                    } else {
                        mainActivity.showBottomBar();
                    }
                }
            }
        });

        // Turns on the adapter's sticky age headers, shown from the start, and sets its
        // endless-scroll threshold to 1.
        adapter.setDisplayHeadersAtStartUp(true)
                .setStickyHeaders(true)
                .setEndlessScrollThreshold(1);

    }

    protected void initFAB() {
        // Only admins get the add-media menu. For other users the menu, its background and the
        // animations stay null.
        if(child.getAdmin()) {
            showFAB = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.feed_fab_show);
            hideFAB = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.feed_fab_hide);

            addMediaFAB = view.findViewById(R.id.add_media_fab_menu);
            // The listener uses FABBackground, which is assigned a few lines below. Its callbacks
            // run only when the user opens or closes the menu, and by then the field is set.
            addMediaFAB.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    FABBackground.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMenuCollapsed() {
                    FABBackground.setVisibility(View.GONE);
                }
            });
            addMediaFAB.setVisibility(View.VISIBLE);
            addMediaFAB.startAnimation(showFAB);

            FABBackground = view.findViewById(R.id.fab_background);
            FABBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addMediaFAB.collapse();
                }
            });

            FloatingActionButton addMediaFromGalleryFAB = view.findViewById(R.id.add_from_gallery_fab);
            addMediaFromGalleryFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The floating buttons pass a null moment id, while the per-moment buttons in
                    // the feed pass that moment's id.
                    addMediaFromGallery(null);
                }
            });

            FloatingActionButton addNoteFAB = view.findViewById(R.id.add_note_fab);
            addNoteFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addNote(null);
                }
            });
        }
    }

    /**
     * Runs on every start. It does nothing when the user is not an admin.
     */
    private void refreshFAB() {
        if(addMediaFAB != null) {
            addMediaFAB.collapse();
            addMediaFAB.setVisibility(View.VISIBLE);
            FABBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMediaClick(MediaModel media) {
        // Before the viewer opens, the app-level media state is built from every loaded moment,
        // not only the tapped one.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open fullscreen media");
        myTotApp.initCurrentMediaFromMoments(currentMomentModelList);
        openFullScreenMedia(media);
    }

    @Override
    public void onAddNoteToMomentClick(MomentModel momentModel) {
        addNote(momentModel.getId());
    }

    @Override
    public void onAddMediaFileToMomentClick(MomentModel momentModel) {
        addMediaFromGallery(momentModel.getId());
    }

    @Override
    public void onEditMomentCaptionClick(MomentDescriptionItem momentDescriptionItem) {
        // The editor's result comes back under FULL_SCREEN_FEED_MOMENT_ITEM_CODE.
        openEditCaptionActivity(momentDescriptionItem.getMomentModel(), adapter.getCardinalPositionOf(momentDescriptionItem));
    }

    @Override
    public void onDeleteMomentClick(MomentDescriptionItem momentDescriptionItem) {
        showDeleteMomentDialog(momentDescriptionItem);
    }

    /**
     * rateItemPos is the adapter position of the rate row. Each button stores a preference and
     * removes that row. Only outside touches are blocked, so a dialog dismissed another way runs
     * neither button and leaves the row in place.
     */
    @Override
    public void onRateAppClick(final int rateItemPos) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "press like app");

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.rate_app_dialog_title);
        dialogBuilder.setMessage(R.string.rate_app_dialog_message);
        dialogBuilder.setPositiveButton(getString(R.string.rate_app_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "press rate app");
                final String appPackageName = getActivity().getPackageName();
                try {
                    // This tries the store app's market: scheme first and opens the web listing
                    // only when no activity handles that intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                SharedPreferences.Editor prefEditor = mPreferences.edit();
                // Marks the app as rated.
                prefEditor.putBoolean(getString(R.string.preferences_app_rate_status), true);
                prefEditor.apply();

                adapter.removeItem(rateItemPos);
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.rate_app_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "press rate app next time");
                SharedPreferences.Editor spEditor = mPreferences.edit();
                // Stores the current time in epoch milliseconds as the last time the prompt was
                // answered.
                spEditor.putLong(getString(R.string.preferences_last_show_rate_datetime), new DateTime().getMillis());
                spEditor.apply();

                adapter.removeItem(rateItemPos);
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers only a positive button. It opens the support screen, stores the current time as the
     * last prompt answer, and removes the rate row. Unlike the rate dialog, this one can be
     * dismissed by an outside touch.
     */
    @Override
    public void onDislikeAppClick(final int rateItemPos) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "press dislike app");
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.dislike_app_dialog_title);
        dialogBuilder.setMessage(R.string.dislike_app_dialog_message);
        dialogBuilder.setPositiveButton(getString(R.string.dislike_app_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "press tell about dislike");
                mainActivity.openSupportScreen();

                SharedPreferences.Editor spEditor = mPreferences.edit();
                spEditor.putLong(getString(R.string.preferences_last_show_rate_datetime), new DateTime().getMillis());
                spEditor.apply();

                adapter.removeItem(rateItemPos);
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void addMediaFromGallery(Integer currentMomentId) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Add file media to moment");
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        startUploadMediaActivity(intent, currentMomentId);
    }

    private void addNote(Integer currentMomentId) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Add note to moment");
        Intent intent = new Intent(getActivity(), NoteActivity.class);
        startUploadMediaActivity(intent, currentMomentId);
    }

    /**
     * Every upload screen is told it was opened from the moment feed and gets the moment id, which
     * may be null, and the child. Its result returns under UPLOAD_NEW_MEDIA_CODE.
     */
    private void startUploadMediaActivity(Intent intent, Integer currentMomentId) {
        intent.putExtra("media_upload_reason_key", MediaUploadReason.MOMENT_FEED);
        intent.putExtra("current_moment_id_key", currentMomentId);
        intent.putExtra("child_key", child);
        startActivityForResult(intent, Constants.UPLOAD_NEW_MEDIA_CODE);
    }

    private void openFullScreenMedia(MediaModel media) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open fullscreen media file");
        Intent fullScreenIntent = new Intent(getActivity(), FullScreenMediaFeedActivity.class);
        fullScreenIntent.putExtra("current_media_key", media);
        fullScreenIntent.putExtra("full_screen_media_file_reason_key", FullScreenReason.MOMENT_FEED);
        fullScreenIntent.putExtra("child_key", child);
        // The viewer may return the last media shown under "current_media_key", and
        // onActivityResult scrolls to it.
        startActivityForResult(fullScreenIntent, Constants.FULL_SCREEN_FEED_MEDIA_ITEM_CODE);
    }

    private void openEditCaptionActivity(MomentModel momentModel, int momentPos) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open edit caption screen");
        Intent intent = new Intent(getActivity(), EditMomentCaptionActivity.class);
        intent.putExtra("child_key", child);
        intent.putExtra("current_moment_key", momentModel);
        startActivityForResult(intent, Constants.FULL_SCREEN_FEED_MOMENT_ITEM_CODE);
    }

    /**
     * Flattens the moments into adapter items. Each moment adds one description item followed by
     * one item per photo, video or note, and any other media type adds nothing. Consecutive
     * moments share a ChildAgeHeader while the age text stays the same. For ages "3 months", "3
     * months", "4 months", two headers are made, and the first, whose id is the first moment's id,
     * groups two moments. A repeated age that follows a different one gets a new header.
     */
    public List<AbstractFlexibleItem> getMomentFeedItems(ArrayList<MomentModel> newCurrentMomentModelList) {
        List<AbstractFlexibleItem> items = new ArrayList<>();

        ChildAgeHeader childAgeHeader = null;
        for(MomentModel momentModel : newCurrentMomentModelList) {
            DateTime momentDate = momentModel.getEarliestMediaDate();
            // The age is taken from the moment's earliest media date and the child's birthday.
            String momentChildAge = ChildAgeConverter.dateToFeedChildAge(getContext(), child.getBirthday(), momentDate);

            if(childAgeHeader == null || !momentChildAge.equals(childAgeHeader.getChildAge())) {
                childAgeHeader = new ChildAgeHeader(momentModel.getId(), momentChildAge);
            }

            items.add(new MomentDescriptionItem(momentModel, childAgeHeader));

            for(MediaModel media : momentModel.getMediaModels()) {
                switch (media.getMediaType()) {
                    case PHOTO:
                        items.add(new PhotoItem((PhotoModel) media, childAgeHeader));
                        break;
                    case VIDEO:
                        items.add(new VideoItem((VideoModel) media, childAgeHeader));
                        break;
                    case NOTE:
                        items.add(new NoteItem((NoteModel) media, childAgeHeader));
                        break;
                }
            }
        }

        return items;
    }

    public void showDeleteMomentDialog(final MomentDescriptionItem momentDescriptionItem) {
        // Positive calls the server. Negative has an empty handler, so the button only closes the
        // dialog.
        MaterialAlertDialogBuilder deleteMomentDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        deleteMomentDialogBuilder.setTitle(getString(R.string.delete_moment_dialog_title));
        deleteMomentDialogBuilder.setMessage(getString(R.string.delete_moment_dialog_message));
        deleteMomentDialogBuilder.setIcon(R.drawable.ic_delete_grey_36dp);

        deleteMomentDialogBuilder.setPositiveButton(R.string.delete_moment_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deleteMomentRequest(momentDescriptionItem);
            }
        });
        deleteMomentDialogBuilder.setNegativeButton(R.string.delete_moment_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = deleteMomentDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void deleteMomentRequest(final MomentDescriptionItem momentDescriptionItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete moment request");
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(), getString(R.string.moment_deletion_progress_dialog), false);
        progressDialog.show();

        // The request goes to the child's media server URL.
        momentInteractor.deleteMoment(child.getMediaServerUrl(), momentDescriptionItem.getMomentModel(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete moment successful");
                // The target becomes the moment just above the deleted one in the newest-first
                // list. Deleting index 3 targets index 2. When the deleted moment is first (0) or
                // not found (-1), there is no target and the toolbar expands after the reload.
                int currentMomentPos = currentMomentModelList.indexOf(momentDescriptionItem.getMomentModel());
                momentToScroll = currentMomentPos > 0 ? currentMomentModelList.get(currentMomentPos - 1) : null;
                // The moment's rows leave the local database too, so the reload cannot bring it back.
                mainActivity.getCurrentDbHelper().deleteMomentData(mainActivity.getCurrentWritableDatabase(), momentDescriptionItem.getMomentModel());
                // The progress dialog is dismissed right after the reload starts, not when it
                // finishes.
                startMomentFeedInitialization();
                progressDialog.dismiss();

                Toast.makeText(getActivity(), getString(R.string.moment_deleted_text), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFailure(VolleyError volleyError) {
                // A failed deletion only closes the progress dialog, and the feed stays as it was.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete moment fail");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Deletes this user's and this child's media_upload rows whose filename matches the original
     * name of any given media, whatever its extension. Every element must be a FileModel, or the
     * cast throws. An empty list throws from makePlaceholders.
     */
    public void deleteFromUploadMediaDB(ArrayList<MediaModel> deletedMediaModels) {
        // One LIKE pattern for each media, bound in the same order as the placeholders.
        String[] mediaFilenames = new String[deletedMediaModels.size()];
        for (int i = 0; i < deletedMediaModels.size(); i++) {
            String mediaFilename = ((FileModel) deletedMediaModels.get(i)).getOriginalName();
            // Each name loses its extension and gets ".%" appended, e.g. "clip.mp4" becomes
            // "clip.%", which matches that name with any extension. '\', '%' and '_' in the name
            // are escaped, so they match only themselves. A name without a dot makes lastIndexOf
            // return -1, and substring then throws.
            mediaFilenames[i] = mediaFilename.substring(0, mediaFilename.lastIndexOf('.'))
                    .replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + ".%";
        }

        // The user and child ids are numbers concatenated into the SQL. The filename patterns are
        // bound through the ? placeholders.
        String SQLQuery = "DELETE FROM media_upload WHERE user_id = " + myTotApp.getUserCacheData().getId()
                + " AND child_id = " + child.getId() + " AND ("
                + makePlaceholders(mediaFilenames.length) + ")";
        // execSQL binds the patterns to the ? placeholders in order.
        writableDatabase.execSQL(SQLQuery, mediaFilenames);
    }

    /**
     * Returns a fragment of OR-joined LIKE conditions, one for each bind value. len must be at
     * least 1.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            // This builds one LIKE per value, joined by OR, since IN compares by equality and its
            // patterns would match nothing. For len 2 it gives
            // "filename LIKE ? ESCAPE '\' OR filename LIKE ? ESCAPE '\'".
            StringBuilder sb = new StringBuilder();
            sb.append("filename LIKE ? ESCAPE '\\'");
            for (int i = 1; i < len; i++) {
                sb.append(" OR filename LIKE ? ESCAPE '\\'");
            }
            return sb.toString();
        }
    }

    /**
     * The handler is created in onCreateView on the main thread, so handleMessage and every view
     * change it makes run there while worker threads only post. The table goes: started to loading
     * view, request time read to download, download done to save, and both no new data and save
     * done to the database fetch. A finished fetch updates the feed.
     */
    private void initMomentDataHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MOMENT_FEED_INITIALIZATION_STARTED:
                        showLoading();
                        break;
                    case LAST_MOMENT_DATA_REQUEST_TIME_INITIALIZED:
                        startNewMomentsDataDownload();
                        break;
                    case NEW_MOMENTS_DATA_DOWNLOADED:
                        saveNewMomentsDataToDB();
                        break;
                    case NO_NEW_MOMENTS_DATA_DOWNLOADED:
                    case NEW_MOMENTS_DATA_SAVE_COMPLETED:
                        fetchMomentsDataFromDB();
                        break;
                    case MOMENTS_DATA_DB_FETCH_COMPLETED:
                        updateMomentFeed();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * The list is cleared here on the main thread, before any worker starts. The started message
     * is queued before the request-time thread exists, so showLoading runs before any later step.
     */
    private void startMomentFeedInitialization() {
        currentMomentModelList.clear();
        notifyMomentFeedInitializationStarted();
        initLastMomentDataRequestTime();
    }

    /**
     * The toolbar view gets the current child. An empty list shows the info layout instead, and
     * the recycler stays hidden from showLoading.
     */
    private void updateMomentFeed() {
        childToolbarView.update(child);
        if(!currentMomentModelList.isEmpty()) {
            // The whole item list is rebuilt from the moments on each load, not patched.
            adapter.updateDataSet(getMomentFeedItems(currentMomentModelList));

            scrollToFeedItem();
            showRecyclerView();
        } else {
            showNoMediaInfo();
        }
    }

    /**
     * A moment target wins over a media target, and only the chosen one is cleared. When there is
     * no target, or the adapter finds no position for it, the toolbar expands. When there is one,
     * the list jumps to it and the toolbar collapses.
     */
    private void scrollToFeedItem() {
        Integer positionToScroll = null;

        if(momentToScroll != null) {
            positionToScroll = adapter.getMomentItemPosition(momentToScroll);
            momentToScroll = null;
        } else if(mediaToScroll != null) {
            positionToScroll = adapter.getMediaItemPosition(mediaToScroll);
            mediaToScroll = null;
        }

        if(positionToScroll != null) {
            recyclerView.scrollToPosition(positionToScroll);
            collapseToolbar();
        } else {
            expandToolbar();
        }
    }

    private void collapseToolbar() {
        appBarLayout.setExpanded(false);
    }

    private void expandToolbar() {
        appBarLayout.setExpanded(true);
    }

    private void enableFastScroller() {
        FastScroller fastScroller = view.findViewById(R.id.fast_scroller);
        adapter.setFastScroller(fastScroller);
    }

    /**
     * Each notify method posts a single message code. Posting through the handler is allowed from
     * any thread, which the worker threads and network callbacks depend on. While the handler is
     * null the message is dropped.
     */
    private void notifyMomentFeedInitializationStarted() {
        if(handler != null) handler.obtainMessage(MOMENT_FEED_INITIALIZATION_STARTED).sendToTarget();
    }

    private void notifyLastMomentDataRequestTimeInitialized() {
        if(handler != null)
            handler.obtainMessage(LAST_MOMENT_DATA_REQUEST_TIME_INITIALIZED).sendToTarget();
    }

    private void notifyNewMomentsDataDownloaded() {
        if(handler != null)
            handler.obtainMessage(NEW_MOMENTS_DATA_DOWNLOADED).sendToTarget();
    }

    private void notifyNoNewMomentsDataDownloaded() {
        if(handler != null)
            handler.obtainMessage(NO_NEW_MOMENTS_DATA_DOWNLOADED).sendToTarget();
    }

    private void notifyNewMomentsDataSaveCompleted() {
        if(handler != null)
            handler.obtainMessage(NEW_MOMENTS_DATA_SAVE_COMPLETED).sendToTarget();
    }

    private void notifyMomentsDataFetchCompleted() {
        if(handler != null)
            handler.obtainMessage(MOMENTS_DATA_DB_FETCH_COMPLETED).sendToTarget();
    }

    /**
     * Runs on a new thread. When this child has no row, lastMomentDataRequestTime keeps its value,
     * null on a first load, and the server is asked with that. The stored string is parsed by the
     * Joda DateTime constructor.
     */
    private void initLastMomentDataRequestTime() {
        Thread dbInitializationThread = new Thread(new Runnable() {
            private String[] momentDataRequestTimeProjection = {
                    "child_id",
                    "request_time"
            };

            @Override
            public void run() {
                String SQLQuery = "SELECT * FROM moment_data_request_time WHERE "
                        + momentDataRequestTimeProjection[0] + " = " + child.getId();
                Cursor cursor = mainActivity.getCurrentWritableDatabase().rawQuery(SQLQuery, null);
                if(cursor.moveToFirst()) {
                    lastMomentDataRequestTime = new DateTime(cursor.getString(cursor.getColumnIndex(momentDataRequestTimeProjection[1])));
                }
                cursor.close();

                notifyLastMomentDataRequestTimeInitialized();
                Thread.interrupted();
            }
        });
        dbInitializationThread.start();
    }

    /**
     * Each step starts a fresh thread. The message chain, not any thread handle, keeps the steps
     * in order.
     */
    private void fetchMomentsDataFromDB() {
        MomentsDataLoaderRunnable momentsDataLoaderRunnable = new MomentsDataLoaderRunnable();
        Thread dbEntriesFetchThread = new Thread(momentsDataLoaderRunnable);
        dbEntriesFetchThread.start();
    }

    private void saveNewMomentsDataToDB() {
        MomentsDataSaverRunnable momentsDataSaverRunnable = new MomentsDataSaverRunnable();
        Thread dbSaverThread = new Thread(momentsDataSaverRunnable);
        dbSaverThread.start();
    }

    /**
     * The accumulator is emptied so a reload does not carry moments over from an earlier download.
     * The first request starts at 0.
     */
    private void startNewMomentsDataDownload() {
        newMomentsData.clear();
        getMomentsDataRequest(0);
    }

    /**
     * pageNumber is really the count of moments received so far, used as an offset. If the first
     * response holds 20 moments, the next call passes 20. Pages are requested one after another
     * until a response has loadComplete, and only then are the child and request time replaced and
     * the save step triggered.
     */
    public void getMomentsDataRequest(final int pageNumber) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get moments data request");
        momentInteractor.getMomentsDataByChild(child.getId(), lastMomentDataRequestTime, pageNumber, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                MomentListModel momentListModel = (MomentListModel) result;
                ArrayList<MomentModel> receivedMomentModels = momentListModel.getMomentModels();
                if(receivedMomentModels != null && receivedMomentModels.size() > 0) {
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get moments successful");

                    newMomentsData.addAll(receivedMomentModels);
                    if(momentListModel.getLoadComplete()) {
                        child = momentListModel.getChildModel();
                        lastMomentDataRequestTime = momentListModel.getLastMomentDataRequestTime();
                        notifyNewMomentsDataDownloaded();
                    } else {
                        getMomentsDataRequest(newMomentsData.size());
                    }
                } else {
                    // A null or empty page skips the save step and goes straight to the database
                    // fetch, so moments from earlier pages of this download are not written.
                    notifyNoNewMomentsDataDownloaded();
                }
            }
            @Override
            public void onFailure(VolleyError volleyError) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get moments fail");
                // A failed request also goes on to the fetch, so the feed is built from what the
                // database already holds.
                notifyNoNewMomentsDataDownloaded();
            }
        });
    }

    /**
     * The three show methods switch between the loading, list and info states by setting the
     * visibility of the recycler, progress bar and info layout.
     */
    protected void showLoading() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    protected void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Admins get the empty-feed image, title and text. Other users get a different image and text,
     * and the title is made INVISIBLE, so it keeps its space.
     */
    protected void showNoMediaInfo() {
        collapseToolbar();

        progressBar.setVisibility(View.GONE);
        if(child.getAdmin()) {
            infoImage.setImageResource(R.drawable.pandas_empty_feed);
            infoTitle.setText(R.string.no_media_feed_info_title);
            infoText.setText(R.string.no_media_feed_info_text);
        } else {
            infoImage.setImageResource(R.drawable.pandas_sad);
            infoTitle.setVisibility(View.INVISIBLE);
            infoText.setText(R.string.no_media_family_feed_info_text);
        }
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFastScrollerStateChange(boolean scrolling) {}

    /**
     * Rebuilds currentMomentModelList from the local database on a worker thread, with one
     * MomentModel per moment and its media attached. The projection arrays only name the columns
     * used to build the query and read the cursor.
     */
    private class MomentsDataLoaderRunnable implements Runnable {
        private String[] momentProjection = {
                "_id",
                "child_id",
                "caption",
                "latest_media_date"
        };

        private String[] mediaProjection = {
                "media_id",
                "moment_id",
                "media_type",
                "creation_date",
                "privacy_access",
                "comment_count",
                "note_text",
                "video_duration",
                "original_name"
        };

        @Override
        public void run() {
            if(Thread.interrupted())
                return;

            MomentModel preparedMomentModel;
            ArrayList<MediaModel> mediaModels = new ArrayList<>();
            // Every media row is joined to its moment through moment_id. Rows are sorted by the
            // moment's latest_media_date, newest first, then by media creation_date, newest first.
            String SQLQuery = "SELECT * FROM moment"
                    + " LEFT JOIN media"
                    + " ON moment." + momentProjection[0] + " = " + mediaProjection[1]
                    + " WHERE " + momentProjection[1] + " = " + child.getId()
                    + " ORDER BY " + momentProjection[3] + " DESC, " + mediaProjection[3] + " DESC";
            Cursor cursor = mainActivity.getCurrentWritableDatabase().rawQuery(SQLQuery, null);
            if(cursor == null) {
                // The error code has no case of its own in handleMessage, so the chain stops here
                // with the loading view still shown.
                handler.obtainMessage(MOMENTS_DATA_DB_FETCH_ERROR).sendToTarget();
                return;
            }

            // With no rows the list stays empty, and updateMomentFeed shows the info layout.
            if(cursor.moveToFirst()) {
                preparedMomentModel = getMomentModelFromCursor(cursor);
                do {
                    // If the thread is interrupted, it returns without posting the fetch-complete
                    // message.
                    if(Thread.interrupted())
                        return;

                    // A change of _id closes the current moment. For rows with _id 7, 7, 5, moment
                    // 7 gets two media, it is stored when the third row is reached, and moment 5
                    // starts with that row's media. The last moment is stored after the loop.
                    if(preparedMomentModel.getId() != cursor.getInt(cursor.getColumnIndex(momentProjection[0]))) {
                        setMediaListToMoment(preparedMomentModel, mediaModels);

                        preparedMomentModel = getMomentModelFromCursor(cursor);
                        mediaModels.clear();
                    }
                    MediaModel mediaModel = getMediaModelFromCursor(cursor);
                    // Only media that are FileModel instances get original_name, which
                    // deleteFromUploadMediaDB later matches against.
                    if (mediaModel instanceof FileModel) {
                        ((FileModel) mediaModel).setOriginalName(cursor.getString(cursor.getColumnIndex(mediaProjection[8])));
                    }
                    mediaModels.add(mediaModel);
                } while (cursor.moveToNext());
                setMediaListToMoment(preparedMomentModel, mediaModels);
            }
            cursor.close();

            notifyMomentsDataFetchCompleted();
            Thread.interrupted();
        }

        /**
         * The moment is built from _id, child_id and caption. latest_media_date is used only for
         * ordering.
         */
        private MomentModel getMomentModelFromCursor(Cursor cursor) {
            return new MomentModel(
                    cursor.getInt(cursor.getColumnIndex(momentProjection[0])),
                    cursor.getInt(cursor.getColumnIndex(momentProjection[1])),
                    cursor.getString(cursor.getColumnIndex(momentProjection[2]))
            );
        }

        /**
         * media_type must hold the exact name of a MediaType constant, or valueOf throws. Photos,
         * videos and notes share id, creation date, privacy access and comment count. Videos add a
         * duration read as a long, and notes add their text. Any other type returns null.
         */
        private MediaModel getMediaModelFromCursor(Cursor cursor) {
            switch (MediaType.valueOf(cursor.getString(cursor.getColumnIndex(mediaProjection[2])))) {
                case PHOTO:
                    return new PhotoModel(
                            cursor.getInt(cursor.getColumnIndex(mediaProjection[0])),
                            new DateTime(cursor.getString(cursor.getColumnIndex(mediaProjection[3]))),
                            cursor.getString(cursor.getColumnIndex(mediaProjection[4])),
                            cursor.getInt(cursor.getColumnIndex(mediaProjection[5]))
                    );
                case VIDEO:
                    return new VideoModel(
                            cursor.getInt(cursor.getColumnIndex(mediaProjection[0])),
                            new DateTime(cursor.getString(cursor.getColumnIndex(mediaProjection[3]))),
                            cursor.getString(cursor.getColumnIndex(mediaProjection[4])),
                            cursor.getInt(cursor.getColumnIndex(mediaProjection[5])),
                            cursor.getLong(cursor.getColumnIndex(mediaProjection[7]))
                    );
                case NOTE:
                    return new NoteModel(
                            cursor.getInt(cursor.getColumnIndex(mediaProjection[0])),
                            new DateTime(cursor.getString(cursor.getColumnIndex(mediaProjection[3]))),
                            cursor.getString(cursor.getColumnIndex(mediaProjection[4])),
                            cursor.getInt(cursor.getColumnIndex(mediaProjection[5])),
                            cursor.getString(cursor.getColumnIndex(mediaProjection[6]))
                    );
                default:
                    return null;
            }
        }

        private void setMediaListToMoment(MomentModel momentModel, ArrayList<MediaModel> mediaModels) {
            // The loop clears and reuses one list for every moment, so each moment gets its own
            // copy. Without the copy, every moment would end up with the last moment's media.
            momentModel.setMediaModels(new ArrayList<>(mediaModels));
            // This runs on the worker thread. The main thread reads the list only after the
            // fetch-complete message.
            currentMomentModelList.add(momentModel);
        }
    }

    /**
     * Writes the child, the downloaded moments and the new request time through the activity's
     * helper, in that order, then moves the chain on to the database fetch. It reads child and
     * lastMomentDataRequestTime as the last page set them.
     */
    private class MomentsDataSaverRunnable implements Runnable {
        @Override
        public void run() {
            // Lowers this thread's priority so the writes compete less with the main thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            final MyTotDbHelper currentDbHelper = mainActivity.getCurrentDbHelper();
            currentDbHelper.updateChildData(child);
            currentDbHelper.updateChildMomentsData(newMomentsData, child.getId());
            currentDbHelper.updateMomentDataRequestTimeData(child, lastMomentDataRequestTime);

            notifyNewMomentsDataSaveCompleted();
        }
    }
}
