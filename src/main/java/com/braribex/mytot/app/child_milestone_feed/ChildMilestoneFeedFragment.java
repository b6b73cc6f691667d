package com.braribex.mytot.app.child_milestone_feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedAdapter;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedClickListener;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedItem;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedItemDecoration;
import com.braribex.mytot.app.child_milestone_feed.adapter.active_milestone_item.ChildMilestoneOfferFeedItem;
import com.braribex.mytot.app.child_milestone_feed.adapter.finished_milestone_item.ChildMilestoneMediaFileFeedItem;
import com.braribex.mytot.app.child_milestone_feed.adapter.finished_milestone_item.ChildMilestoneNoteFeedItem;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.note.NoteActivity;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenReason;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.interactor.local.cache.CacheFileManagement;
import com.braribex.mytot.interactor.web.ChildMilestoneInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildMilestoneListModel;
import com.braribex.mytot.model.ChildMilestoneModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.utils.ChildMilestoneState;
import com.braribex.mytot.model.utils.MediaType;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChildMilestoneFeedFragment extends Fragment implements ChildMilestoneFeedClickListener {

    private View view;
    private MainActivity activity;
    private ChildMilestoneInteractor childMilestoneInteractor;

    private View progressBar;
    private View infoLayout;
    private TextView noChildMilestoneInfoText;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;

    private ArrayList<ChildMilestoneModel> childMilestoneModelList;
    private ChildMilestoneFeedAdapter adapter;

    private MyTotApp myTotApp;
    private Tracker mTracker;
    private String trackerCategory = "Child Milestone feed screen";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_child_milestone_feed, container, false);
        activity = (MainActivity) getActivity();
        myTotApp = (MyTotApp) getActivity().getApplication();

        mTracker = myTotApp.getDefaultTracker();

        childMilestoneInteractor = new ChildMilestoneInteractor<>(getActivity());

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.child_milestone_feed_toolbar_title);

        progressBar = view.findViewById(R.id.progress_bar);
        infoLayout = view.findViewById(R.id.info_layout);
        noChildMilestoneInfoText = view.findViewById(R.id.info_text);

        initTabLayout();
        initRecyclerView();

        if (savedInstanceState != null) {
            restoreCurrentChildMilestoneList();

        } else {
            getMilestonesRequest();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constants.WORK_WITH_MEDIA_CODE:
                if (resultCode == Constants.MOMENT_FEED_DATA_CHANGED) {
                    getMilestonesRequest();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveCurrentChildMilestoneList();
    }

    /**
     * Shows the list that saveCurrentChildMilestoneList kept, after a recreation or a failed
     * request. With nothing kept, the info of an empty list is shown.
     */
    public void restoreCurrentChildMilestoneList() {
        initChildMilestoneList((ChildMilestoneListModel) CacheFileManagement.readObjectFromFile(activity,
                activity.getString(R.string.child_milestone_list_cache_filename)));
    }

    /**
     * Keeps the list for restoreCurrentChildMilestoneList. Before the first answer there is none,
     * and the one kept earlier stays.
     */
    public void saveCurrentChildMilestoneList() {
        if (childMilestoneModelList != null) {
            CacheFileManagement.writeObjectToFile(activity, activity.getString(R.string.child_milestone_list_cache_filename),
                    new ChildMilestoneListModel(childMilestoneModelList));
        }
    }

    public void initRecyclerView() {
        adapter = new ChildMilestoneFeedAdapter(new ArrayList<>(), this, getActivity());

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(
                new ChildMilestoneFeedItemDecoration(getActivity())
                        .addItemViewType(R.layout.item_child_milestone_feed_offer, 12, 12, 12, 12
                        )
                        .addItemViewType(R.layout.item_child_milestone_feed_media_file, 12, 12, 12, 12
                        )
                        .addItemViewType(R.layout.item_child_milestone_feed_note, 12, 12, 12, 12
                        )
                        .withEdge(true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public void initTabLayout() {
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.active_child_milestones_tab_name));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.finished_child_milestones_tab_name));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                ((MainActivity) getActivity()).showBottomBar();
                openChildMilestoneList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void openChildMilestoneList(int openedList) {
        adapter.clear();
        switch (openedList) {
            case 0:
                showActiveChildMilestones();
                break;
            case 1:
                showCompletedChildMilestones();
                break;
            default:
                showActiveChildMilestones();
        }
    }

    public void initChildMilestoneList(ChildMilestoneListModel childMilestoneListModel) {
        if (childMilestoneListModel != null) {
            childMilestoneModelList = childMilestoneListModel.getChildMilestoneModels();
        }
        openChildMilestoneList(tabLayout.getSelectedTabPosition());
    }

    public void getMilestonesRequest() {
        showLoading();
        childMilestoneInteractor.getMilestonesByUser(new ResultObjectListener() {
            @Override
            public void onSuccess(Object childMilestoneListModelObject) {
                initChildMilestoneList((ChildMilestoneListModel) childMilestoneListModelObject);
            }

            @Override
            public void onFailure(VolleyError error) {
                restoreCurrentChildMilestoneList();
            }
        });
    }

    private void showActiveChildMilestones() {
        if (childMilestoneModelList != null) {
            ArrayList<ChildMilestoneModel> activeChildMilestoneModels = new ArrayList<>();
            sortChildMilestones(childMilestoneModelList, activeChildMilestoneModels, ChildMilestoneState.WAIT, ChildMilestoneModel.getIDComparator());
            List<AbstractFlexibleItem> activeChildMilestoneFeedItems = getChildMilestoneItems(activeChildMilestoneModels);
            if (!activeChildMilestoneFeedItems.isEmpty()) {
                adapter.updateDataSet(activeChildMilestoneFeedItems);
                showRecyclerView();
            } else {
                showNoChildMilestonesInfo(R.string.no_active_child_milestones_info_text);
            }
        } else {
            showNoChildMilestonesInfo(R.string.no_active_child_milestones_info_text);
        }
    }

    private void showCompletedChildMilestones() {
        if (childMilestoneModelList != null) {
            ArrayList<ChildMilestoneModel> finishedChildMilestoneModels = new ArrayList<>();
            sortChildMilestones(childMilestoneModelList, finishedChildMilestoneModels, ChildMilestoneState.DONE, ChildMilestoneModel.getLatestMediaDateComparator());
            List<AbstractFlexibleItem> finishedChildMilestoneFeedItems = getChildMilestoneItems(finishedChildMilestoneModels);
            if (!finishedChildMilestoneFeedItems.isEmpty()) {
                showRecyclerView();
                adapter.updateDataSet(finishedChildMilestoneFeedItems);
            } else {
                showNoChildMilestonesInfo(R.string.no_finished_child_milestones_info_text);
            }
        } else {
            showNoChildMilestonesInfo(R.string.no_finished_child_milestones_info_text);
        }
    }

    private void sortChildMilestones(ArrayList<ChildMilestoneModel> allChildMilestoneModels,
                                     List<ChildMilestoneModel> sortedChildMilestoneModels,
                                     ChildMilestoneState state,
                                     Comparator comparator) {
        List<ChildMilestoneModel> childMilestoneModels = new ArrayList<>();

        for (ChildMilestoneModel childMilestoneModel : allChildMilestoneModels) {
            if (childMilestoneModel.getMilestoneState() == state) {
                childMilestoneModels.add(childMilestoneModel);
            }
        }

        if (!childMilestoneModels.isEmpty()) {
            Collections.sort(childMilestoneModels, comparator);
            sortedChildMilestoneModels.addAll(childMilestoneModels);
        }
    }

    private List<AbstractFlexibleItem> getChildMilestoneItems(ArrayList<ChildMilestoneModel> childMilestoneModels) {
        List<AbstractFlexibleItem> childMilestoneItems = new ArrayList<>();

        for (ChildMilestoneModel childMilestoneModel : childMilestoneModels) {
            ChildMilestoneFeedItem childMilestoneFeedItem;
            switch (childMilestoneModel.getMilestoneState()) {
                case WAIT:
                    childMilestoneFeedItem = new ChildMilestoneOfferFeedItem(childMilestoneModel);
                    break;
                case DONE:
                    childMilestoneFeedItem = getFinishedChildMilestoneItem(childMilestoneModel);
                    break;
                default:
                    childMilestoneFeedItem = new ChildMilestoneOfferFeedItem(childMilestoneModel);
            }
            childMilestoneItems.add(childMilestoneFeedItem);
        }
        return childMilestoneItems;
    }

    private ChildMilestoneFeedItem getFinishedChildMilestoneItem(ChildMilestoneModel childMilestoneModel) {
        ChildMilestoneFeedItem childMilestoneFeedItem;
        switch (childMilestoneModel.getMilestoneMomentType()) {
            case FILE:
                childMilestoneFeedItem = new ChildMilestoneMediaFileFeedItem(childMilestoneModel);
                break;
            case NOTE:
                childMilestoneFeedItem = new ChildMilestoneNoteFeedItem(childMilestoneModel);
                break;
            default:
                childMilestoneFeedItem = new ChildMilestoneMediaFileFeedItem(childMilestoneModel);
        }
        return childMilestoneFeedItem;
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showNoChildMilestonesInfo(int messageResId) {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        noChildMilestoneInfoText.setText(messageResId);
    }

    @Override
    public void onUploadMediaClick(final ChildMilestoneOfferFeedItem childMilestoneFeedItem) {
        ChildMilestoneModel childMilestoneModel = childMilestoneFeedItem.getChildMilestoneModel();
        if (childMilestoneModel.getMomentModel() == null) {
            createMilestoneMomentRequest(childMilestoneModel);
        } else {
            openMediaUploadScreen(childMilestoneModel);
        }
    }

    @Override
    public void onDeclineChildMilestoneClick(ChildMilestoneOfferFeedItem childMilestoneOfferFeedItem) {
        declineChildMilestoneRequest(childMilestoneOfferFeedItem.getChildMilestoneModel());
    }

    @Override
    public void onMediaFileClick(ChildMilestoneModel childMilestoneModel, int currentMediaPosition) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open media file child milestone");
        MomentModel momentModel = childMilestoneModel.getMomentModel();

        MediaType mediaType = momentModel.getMediaModels().get(0).getMediaType();
        if (mediaType == MediaType.PHOTO || mediaType == MediaType.VIDEO) {
            Intent fullScreenMediaIntent = new Intent(getActivity(), FullScreenMediaFeedActivity.class);
            fullScreenMediaIntent.putExtra("current_moment_media_position_key", currentMediaPosition);
            startMediaActivity(fullScreenMediaIntent, momentModel, childMilestoneModel.getChildModel());
        }
    }

    @Override
    public void onNoteClick(ChildMilestoneModel childMilestoneModel) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open fullscreen note");

    }

    @Override
    public void onAddMediaClick(ChildMilestoneFeedItem childMilestoneFeedItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "add media to child milestone");
        openMediaUploadScreen(childMilestoneFeedItem.getChildMilestoneModel());
    }

    @Override
    public void onEditNoteClick(ChildMilestoneModel childMilestoneModel) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open edit note screen");
        Intent editNoteIntent = new Intent(getActivity(), FullScreenMediaFeedActivity.class);
        startMediaActivity(editNoteIntent, childMilestoneModel.getMomentModel(), childMilestoneModel.getChildModel());
    }

    @Override
    public void onDeleteMilestoneClick(ChildMilestoneFeedItem childMilestoneFeedItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Click delete child milestone");
        showDeleteChildDialog(childMilestoneFeedItem.getChildMilestoneModel());
    }

    private void showDeleteChildDialog(final ChildMilestoneModel childMilestoneModel) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(getString(R.string.delete_child_milestone_dialog_title));
        dialogBuilder.setMessage(getString(R.string.delete_child_milestone_dialog_message));
        dialogBuilder.setIcon(R.drawable.ic_delete_grey_36dp);
        dialogBuilder.setPositiveButton(R.string.delete_child_milestone_positive_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChildMilestoneRequest(childMilestoneModel);
                    }
                });
        dialogBuilder.setNegativeButton(R.string.delete_child_milestone_negative_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = dialogBuilder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void createMilestoneMomentRequest(final ChildMilestoneModel childMilestoneModel) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Create child milestone moment request");
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(), getString(R.string.create_child_milestone_moment_progress_dialog), false);
        progressDialog.show();

        childMilestoneInteractor.createMilestoneMoment(childMilestoneModel.getId(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object momentModelObject) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Create child milestone moment successful");
                progressDialog.dismiss();
                childMilestoneModel.setMomentModel((MomentModel) momentModelObject);
                openMediaUploadScreen(childMilestoneModel);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Create child milestone moment fail");
                progressDialog.dismiss();
            }
        });
    }

    public void declineChildMilestoneRequest(ChildMilestoneModel childMilestoneModel) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline child milestone request");
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(), getString(R.string.decline_child_milestone_progress_dialog), false);
        progressDialog.show();
        childMilestoneInteractor.declineMilestone(childMilestoneModel.getId(), new ResultObjectListener() {
                    @Override
                    public void onSuccess(Object object) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline child milestone successful");
                        progressDialog.dismiss();
                        getMilestonesRequest();
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline child milestone fail");
                        progressDialog.dismiss();
                    }
                }
        );
    }

    public void deleteChildMilestoneRequest(ChildMilestoneModel childMilestoneModel) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child milestone request");
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(), getString(R.string.delete_child_milestone_progress_dialog), false);
        progressDialog.show();
        childMilestoneInteractor.deleteMilestone(childMilestoneModel.getId(), new ResultObjectListener() {
                    @Override
                    public void onSuccess(Object object) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child milestone successful");
                        progressDialog.dismiss();
                        getMilestonesRequest();
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child milestone fail");
                        progressDialog.dismiss();
                    }
                }
        );
    }

    private void openMediaUploadScreen(ChildMilestoneModel childMilestoneModel) {
        MomentModel momentModel = childMilestoneModel.getMomentModel();
        Intent mediaUploadIntent = null;

        switch (momentModel.getMomentType()) {
            case NOTE:
                mediaUploadIntent = new Intent(getActivity(), NoteActivity.class);
                mediaUploadIntent.putExtra("child_milestone_key", childMilestoneModel);
                break;
            case FILE:
                mediaUploadIntent = new Intent(getActivity(), GalleryActivity.class);
                break;
        }

        if (mediaUploadIntent != null) {
            mediaUploadIntent.putExtra("current_moment_id_key", momentModel.getId());
            mediaUploadIntent.putExtra("child_key", childMilestoneModel.getChildModel());
            mediaUploadIntent.putExtra("media_upload_reason_key", MediaUploadReason.CHILD_MILESTONE);
            startActivity(mediaUploadIntent);
        }
    }

    private void startMediaActivity(Intent fullScreenMediaIntent, MomentModel momentModel, ChildModel childModel) {
        fullScreenMediaIntent.putExtra("full_screen_media_file_reason_key", FullScreenReason.CHILD_MILESTONE_FEED);
        fullScreenMediaIntent.putExtra("current_moment_key", momentModel);
        fullScreenMediaIntent.putExtra("child_key", childModel);

        startActivityForResult(fullScreenMediaIntent, Constants.WORK_WITH_MEDIA_CODE);
    }
}
