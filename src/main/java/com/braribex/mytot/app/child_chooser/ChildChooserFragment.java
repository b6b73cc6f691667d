/*
 * Shows the signed-in user's children in a list split into three headed groups, loading them first
 * from the app-wide cache or the local child table and then refreshing them from the server.
 * onCreateView builds the views and calls initChildrenData, which either starts
 * ChildrenLoaderRunnable to read the table into the cache off the main thread or goes straight to
 * initAdapter. The loader posts messages to a main-thread handler, and DB_FETCH_COMPLETED also
 * leads to initAdapter, which shows the cached children and then calls getChildrenRequest. A
 * successful request writes the sorted list to the cache, the adapter and, on another thread, the
 * child table. The cache in myTotApp is shared by the loader thread, the request callbacks and
 * deletion, while clicks open the moment feed, profile editing (whose OK result reloads) or a
 * confirmed deletion.
 */
package com.braribex.mytot.app.child_chooser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.children.create.CreateChildActivity;
import com.braribex.mytot.app.app_menu.children.management.ChildProfileActivity;
import com.braribex.mytot.app.child_chooser.adapter.ChildChooserAdapter;
import com.braribex.mytot.app.child_chooser.adapter.ChildChooserClickListener;
import com.braribex.mytot.app.child_chooser.adapter.ChildChooserHeader;
import com.braribex.mytot.app.child_chooser.adapter.ChildChooserItem;
import com.braribex.mytot.app.child_chooser.adapter.OtherChildChooserItem;
import com.braribex.mytot.app.child_chooser.adapter.OwnChildChooserItem;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.RateAppValidator;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildListModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * The adapter calls back into this fragment for row clicks, edit clicks and delete clicks.
 */
public class ChildChooserFragment extends Fragment implements ChildChooserClickListener {

    /**
     * Category attached to every analytics event this screen sends.
     */
    private String trackerCategory = "Child chooser screen";

    /**
     * Only a RESULT_OK coming back with this code, from the profile screen, triggers a reload.
     */
    private static final int EDIT_CHILD_REQUEST_CODE = 5;

    private Handler handler;
    /**
     * Message codes the loader thread posts to handler; handleMessage has cases for the first two
     * only.
     */
    public static final int DB_FETCH_STARTED = 2001;
    public static final int DB_FETCH_COMPLETED = 2002;
    public static final int ERROR = 2003;

    private ChildChooserAdapter adapter;
    private LinearLayout infoLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton createChildFab;
    private ProgressBar progressBar;

    private Tracker mTracker;
    private MyTotApp myTotApp;
    private ChildInteractor childInteractor;
    private MainActivity mainActivity;
    private View view;
    private SharedPreferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the init methods below look up their views through it.
        view = inflater.inflate(R.layout.fragment_child_chooser, container, false);

        myTotApp = (MyTotApp) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
        mTracker = myTotApp.getDefaultTracker();
        childInteractor = new ChildInteractor();
        // Read by RateAppValidator on each child click.
        mPreferences = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);

        initToolbar();
        initRecyclerView();
        initFab();
        // The handler must exist before initChildrenData, because the loader thread posts to it as
        // soon as it starts.
        initChildrenDataHandler();

        // Both views must be found before initChildrenData, since the cached path reaches
        // showRecyclerView and the loader's messages reach showLoading, and both change their
        // visibility.
        progressBar = view.findViewById(R.id.progress_bar);
        infoLayout = view.findViewById(R.id.info_layout);


        // Data loads on first creation and also when the fragment is restored from saved state,
        // whose new adapter starts empty.
        initChildrenData();

        return view;
    }

    private void initChildrenDataHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so messages posted from the loader thread run the view code on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DB_FETCH_STARTED:
                        showLoading();
                        break;
                    case DB_FETCH_COMPLETED:
                        // By the time this message arrives, the loader has already stored its rows
                        // in the cache that initAdapter reads.
                        initAdapter();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EDIT_CHILD_REQUEST_CODE &&
                resultCode == Activity.RESULT_OK) {

            // With the cache already filled this goes to initAdapter, which redraws from the cache
            // and fetches the edited list from the server.
            initChildrenData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Dropping pending messages keeps handleMessage from touching views after destruction,
            // and the null lets the loader's last check skip its completed message.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void initToolbar() {
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.children_chooser_toolbar_title);
    }

    private void initRecyclerView() {
        // Starts with no items; updateDataSet later replaces the whole list.
        adapter = new ChildChooserAdapter(new ArrayList<>(), this, getActivity());
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        // Offsets apply only to the own and other child row layouts, so header rows get none;
        // withEdge adds them at the list's edges too.
        FlexibleItemDecoration itemDecoration = new FlexibleItemDecoration(getActivity())
                .addItemViewType(R.layout.item_child_chooser_own, 12, 0, 12, 10)
                .addItemViewType(R.layout.item_child_chooser_other, 12, 0, 12, 10)
                .withEdge(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Needed because every child item is built with a header, and the headers should appear as
        // soon as the data arrives.
        adapter.setDisplayHeadersAtStartUp(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Positive dy means the content moves up: the FAB and bottom bar hide, and
                // scrolling back shows them. The isShown checks stop repeated events in one
                // direction from calling hide or show again.
                if (dy > 0 && createChildFab.isShown()) {
                    createChildFab.hide();
                    mainActivity.hideBottomBar();
                } else if (dy < 0 && !createChildFab.isShown()) {
                    createChildFab.show();
                    mainActivity.showBottomBar();
                }
            }
        });

        //Disable blink animation on items change
        recyclerView.setItemAnimator(null);
    }

    private void initFab() {
        createChildFab = view.findViewById(R.id.fab);
        createChildFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Create child click");

                Intent intent = new Intent(getActivity(), CreateChildActivity.class);
                // Started without a request code, so returning from creation does not reach
                // onActivityResult's reload.
                startActivity(intent);
            }
        });
    }

    private void initChildrenData() {
        // Null means nothing has been loaded yet; an empty but non-null list counts as loaded and
        // skips the table read.
        if (myTotApp.getChildrenData() == null) {
            new Thread(new ChildrenLoaderRunnable()).start();
        } else {
            initAdapter();
        }
    }

    private void initAdapter() {
        ArrayList<ChildModel> children = myTotApp.getChildrenData();
        // A cached empty list changes nothing here, and the view stays as it is until the server
        // answers.
        if (children != null && !children.isEmpty()) {
            updateAdapter(children);
        }

        // Every path ends with a server request, whether the list came from the cache or from the
        // table.
        getChildrenRequest();
    }

    private void updateAdapter(ArrayList<ChildModel> childrenData) {
        List<AbstractFlexibleItem> childItemList = getChildChooserItemList(childrenData);

        // The built list is empty when no child falls into any group, and then the adapter keeps
        // its old rows.
        if (childItemList != null &&
                childItemList.size() != 0) {
            adapter.updateDataSet(childItemList);

            showRecyclerView();
        }
    }

    /**
     * Order of writes: cache first, then the list, then the table on a separate thread so that the
     * main thread does not wait on the database.
     */
    private void updateChildrenData(final ArrayList<ChildModel> childModelList) {
        myTotApp.setChildrenData(childModelList);
        updateAdapter(childModelList);

        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                mainActivity.getCurrentDbHelper().resetChildrenData(childModelList);
            }
        }).start();
    }

    private void getChildrenRequest() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get children request");

        childInteractor.getUserChildren(getActivity(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                // The answer may come after the fragment is detached, when getString and the views
                // have no activity; then it is dropped.
                if (isAdded()) {
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get children successful");

                    ArrayList<ChildModel> models = ((ChildListModel) result).getChildModels();

                    if (models != null && !models.isEmpty()) {
                        // Sorts by ChildModel's own natural ordering before the list is cached and
                        // shown.
                        Collections.sort(models);
                        updateChildrenData(models);
                    } else {
                        // An empty server list empties the cache, the child table and the list,
                        // then shows the empty state.
                        updateChildrenData(new ArrayList<ChildModel>());
                        // Needed because updateAdapter skips an empty list and would otherwise
                        // leave the old rows.
                        adapter.clear();
                        showEmpty();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get children fail");

                // A failure leaves the shown list alone and falls back to the empty state only
                // when nothing is listed.
                if (adapter.isEmpty()) {
                    showEmpty();
                }
            }
        });
    }

    /**
     * Groups in a fixed order: admin children first, then non-admin children with relation OTHER,
     * then non-admin FRIEND. Example: A (admin), B (OTHER), C (FRIEND, admin) gives A and C under
     * my children and B under nephews; a non-admin child with any other relation appears nowhere.
     */
    private List<AbstractFlexibleItem> getChildChooserItemList(ArrayList<ChildModel> childrenList) {
        ArrayList<AbstractFlexibleItem> childItemList = new ArrayList<>();

        if (childrenList != null &&
                childrenList.size() != 0) {
            addOwnChildItems(childItemList, childrenList, getString(R.string.my_children_text));
            addOtherChildItems(childItemList, childrenList, FamilyRelationType.OTHER, getString(R.string.my_nephews_text));
            addOtherChildItems(childItemList, childrenList, FamilyRelationType.FRIEND, getString(R.string.children_friends_text));
        }

        return childItemList;
    }

    private void addOwnChildItems(
            List<AbstractFlexibleItem> childItemList,
            ArrayList<ChildModel> childrenList,
            String childOwnTitle
    ) {
        // A single header instance is shared by every item of the group, so the group is listed
        // under one header.
        ChildChooserHeader header = new ChildChooserHeader(childOwnTitle);
        for (int i = 0; i < childrenList.size(); i++) {
            ChildModel child = childrenList.get(i);
            if (child.getAdmin()) {
                childItemList.add(new OwnChildChooserItem(child, header));
            }
        }
    }

    private void addOtherChildItems(
            List<AbstractFlexibleItem> childItemList,
            ArrayList<ChildModel> childrenList,
            FamilyRelationType relationType,
            String childOtherTitle
    ) {
        ChildChooserHeader header = new ChildChooserHeader(childOtherTitle);
        for (int i = 0; i < childrenList.size(); i++) {
            ChildModel child = childrenList.get(i);
            // Admins are excluded here because addOwnChildItems already lists them, so no child
            // appears twice.
            if (child.getUserFamilyRelation() == relationType
                    && !child.getAdmin()) {
                childItemList.add(new OtherChildChooserItem(child, header));
            }
        }
    }

    @Override
    public void onChildClick(int position) {
        // While a rating is due, the click opens the rate screen instead, and the child's feed is
        // not opened.
        if (RateAppValidator.isNeedRate(getContext(), mPreferences)) {
            mainActivity.openRateAppScreen();

        } else {
            AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open child moments");
            // Positions count header rows too, so the item may be a header; the instanceof check
            // ignores those.
            AbstractFlexibleItem item = adapter.getItem(position);

            if (item instanceof ChildChooserItem) {
                ChildModel child = ((ChildChooserItem) item).getChild();
                mainActivity.openMomentFeed(child);
            }
        }
    }

    @Override
    public void onEditChildProfileClick(ChildModel child) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Click edit child profile");

        Intent intent = new Intent(getActivity(), ChildProfileActivity.class);
        // The profile screen reads the child under this key.
        intent.putExtra("child_key", child);
        startActivityForResult(intent, EDIT_CHILD_REQUEST_CODE);
    }

    @Override
    public void onDeleteChildProfileClick(ChildModel childModel) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Click delete child profile");

        showDeleteChildDialog(childModel);
    }

    private void showDeleteChildDialog(final ChildModel childModel) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.delete_child_dialog_title));
        builder.setMessage(getString(R.string.delete_child_dialog_message));
        builder.setIcon(R.drawable.ic_delete_grey_36dp);
        builder.setPositiveButton(R.string.delete_child_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteChildRequest(childModel);
            }
        });
        // The listener does nothing; the button only closes the dialog.
        builder.setNegativeButton(R.string.delete_child_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        final AlertDialog dialog = builder.create();
        // A touch outside does not close it, so the choice is made with the buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void deleteChildRequest(final ChildModel childModel) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child request");

        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(),
                getString(R.string.child_deletion_progress_dialog), false);
        progressDialog.show();

        // The server deletes by id only; the rest of childModel is used later to remove it from
        // the cache.
        childInteractor.deleteChild(getActivity(), childModel.getId(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child successful");

                progressDialog.dismiss();

                // The list and the child table are rebuilt from the app cache only, with no
                // server request. With no child left, updateAdapter would keep the deleted row, so
                // the list is emptied. An answer that comes after the fragment is detached, when
                // getString and the views need an activity that is gone, changes only the cache.
                myTotApp.deleteChildCacheData(childModel);
                if (!isAdded()) {
                    return;
                }
                updateChildrenData(new ArrayList<>(myTotApp.getChildrenData()));
                if (myTotApp.getChildrenData().isEmpty()) {
                    adapter.clear();
                    showEmpty();
                }

                Toast.makeText(getActivity(), getString(R.string.child_deleted_dialog_message),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child fail");

                // Nothing else happens on failure: the cache, the list and the table stay as they
                // were.
                progressDialog.dismiss();
            }
        });
    }

    private void showLoading() {
        // The list's visibility is left as it is while loading.
        progressBar.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the whole child table into a new list on a background thread, stores it as the cache
     * and tells the handler. The interrupted checks let an interrupt stop the read between rows,
     * and each check also clears the flag.
     */
    private class ChildrenLoaderRunnable implements Runnable {

        @Override
        public void run() {
            // Sent first, so the progress bar is visible while the table is read.
            handler.obtainMessage(DB_FETCH_STARTED).sendToTarget();

            if (Thread.interrupted()) {
                return;
            }

            String tableName = "child";
            String orderBy = "_id";

            String[] columns = {
                    "_id",
                    "name",
                    "gender",
                    "birthday",
                    "family_id",
                    "user_family_relation",
                    "admin",
                    "photo_count",
                    "video_count",
                    "note_count",
                    "avatar_url",
                    "media_server_url"
            };

            // No selection, so every row of the table comes back, ordered by _id.
            Cursor cursor = mainActivity.getCurrentWritableDatabase()
                    .query(tableName, columns, null, null, null, null, orderBy);
            if (cursor == null) {
                handler.obtainMessage(ERROR).sendToTarget();
                return;
            }

            // Sized to the row count, so adding every row never grows the list.
            ArrayList<ChildModel> childrenData = new ArrayList<>(cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    if (Thread.interrupted()) {
                        return;
                    }

                    // Columns are looked up by name, and the order of the columns array matches
                    // the constructor's parameters. The birthday text is parsed by LocalDate, and
                    // admin is stored as an integer where any nonzero value is true, e.g. 1 gives
                    // true and 0 gives false.
                    ChildModel child = new ChildModel(
                            cursor.getInt(cursor.getColumnIndex(columns[0])),
                            cursor.getString(cursor.getColumnIndex(columns[1])),
                            cursor.getString(cursor.getColumnIndex(columns[2])),
                            new LocalDate(cursor.getString(cursor.getColumnIndex(columns[3]))),
                            cursor.getInt(cursor.getColumnIndex(columns[4])),
                            cursor.getString(cursor.getColumnIndex(columns[5])),
                            (cursor.getInt(cursor.getColumnIndex(columns[6]))) != 0,
                            cursor.getInt(cursor.getColumnIndex(columns[7])),
                            cursor.getInt(cursor.getColumnIndex(columns[8])),
                            cursor.getInt(cursor.getColumnIndex(columns[9])),
                            cursor.getString(cursor.getColumnIndex(columns[10])),
                            cursor.getString(cursor.getColumnIndex(columns[11]))
                    );

                    childrenData.add(child);

                } while (cursor.moveToNext());
            }
            cursor.close();

            // Stored before the message is posted, so initAdapter on the main thread finds the new
            // list.
            myTotApp.setChildrenData(childrenData);
            // handler is null after onDestroy; the message is then skipped, but the filled cache
            // still lets the next creation take the cached path.
            if (handler != null) {
                handler.obtainMessage(DB_FETCH_COMPLETED).sendToTarget();
            }

            if (Thread.interrupted()) {
                return;
            }
        }
    }
}
