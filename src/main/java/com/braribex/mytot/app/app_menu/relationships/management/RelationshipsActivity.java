/*
 * Shows any list cached in MyTotApp at once, then always asks the server. Each successful answer
 * is stored back in MyTotApp and rebuilt into adapter items by updateAdapter. Clicks arrive as
 * adapter positions through RelationshipListClickListener, are turned back into items, and lead to
 * accept, decline, delete or two-way calls on RelationshipInteractor. Each call shows a progress
 * dialog until it answers, sends analytics events at its start and on each outcome, and on success
 * reloads the whole list through getRelationshipsRequest. The three show methods switch between
 * the list, the spinner and the info layout.
 */
package com.braribex.mytot.app.app_menu.relationships.management;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter.RelationshipHeader;
import com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter.RelationshipItem;
import com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter.RelationshipListClickListener;
import com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter.RelationshipRequestItem;
import com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter.RelationshipsManagementAdapter;
import com.braribex.mytot.custom_view.dialog.AppDialog;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.custom_view.dialog.relationship_chooser_dialog.RelationshipChooserDialog;
import com.braribex.mytot.custom_view.dialog.relationship_chooser_dialog.RelationshipDialogListener;
import com.braribex.mytot.helper.FamilyRelationConverter;
import com.braribex.mytot.helper.UserRelationConverter;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.RelativeUserListModel;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the relationships of the user and the requests sent to the user. Requests are accepted or
 * declined, relationships are deleted or turned two-way. The list is kept in MyTotApp, where the
 * app menu counts the requests for its badge.
 */
public class RelationshipsActivity extends AppCompatActivity implements RelationshipListClickListener {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout infoLayout;

    /**
     * Holds the headers and items built by updateAdapter; the positions passed to the click
     * callbacks index into it.
     */
    private RelationshipsManagementAdapter adapter;

    private RelationshipInteractor relationshipInteractor;
    private MyTotApp myTotApp;

    // GA
    private Tracker mTracker;
    /**
     * Every analytics event from this screen is sent under this category.
     */
    private String trackerCategory = "Relationships management screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relationships);

        // The application object must be a MyTotApp; it holds both the analytics tracker and the
        // shared relationship list.
        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();
        relationshipInteractor = new RelationshipInteractor();

        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.relationships_toolbar_title);

        progressBar = findViewById(R.id.progress_bar);
        infoLayout = findViewById(R.id.info_layout);

        recyclerView = findViewById(R.id.recycler_view);
        // The adapter starts empty and is only filled by updateAdapter.
        adapter = new RelationshipsManagementAdapter(new ArrayList<AbstractFlexibleItem>(), this, this);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setDisplayHeadersAtStartUp(true);

        // The list known from earlier is shown at once, then replaced by the server's.
        if (myTotApp.getRelativeUserModelList() != null) {
            updateAdapter(myTotApp.getRelativeUserModelList());
        } else {
            showLoading();
        }
        // The request runs whether or not a cached list was shown. On failure, whatever is on
        // screen stays.
        getRelationshipsRequest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the navigation icon is set; the menu has no items.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Load the relationships of the user, keep them in MyTotApp and show them.
     */
    public void getRelationshipsRequest() {
        // One event is sent when the request starts and one more for its outcome.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get relationships request");

        relationshipInteractor.getRelationshipsByUser(this, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get relationships successful");

                // A null result and a null list both become an empty list. After any success the
                // cached list is therefore non-null, and an empty answer leads to the info layout.
                ArrayList<RelativeUserModel> relatives = null;
                if (result != null) {
                    relatives = ((RelativeUserListModel) result).getRelativeUserModels();
                }
                if (relatives == null) {
                    relatives = new ArrayList<>();
                }
                // The list is stored before it is shown, so the cached copy and the screen always
                // come from the same answer.
                myTotApp.setRelativeUserModelList(relatives);
                updateAdapter(relatives);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get relationships fail");
                // The info layout appears only when nothing was ever loaded. If a cached list
                // exists, the list already on screen stays visible.
                if (myTotApp.getRelativeUserModelList() == null) {
                    showInfoLayout();
                }
            }
        });
    }

    /**
     * Requests come first under their own header, then the relationships.
     */
    private void updateAdapter(List<RelativeUserModel> relatives) {
        // New headers are built on each update, and each item is attached to its group's header.
        RelationshipHeader requestHeader = new RelationshipHeader(getString(R.string.relationship_requests_header_text));
        RelationshipHeader relationshipHeader = new RelationshipHeader(getString(R.string.relationships_header_text));

        List<AbstractFlexibleItem> items = new ArrayList<>();
        // Two passes put the requests first while keeping the server's order within each group.
        // For example, [relation A, request B, relation C] becomes B, A, C.
        for (RelativeUserModel relative : relatives) {
            if (relative.isRequest()) {
                items.add(new RelationshipRequestItem(relative, requestHeader));
            }
        }
        for (RelativeUserModel relative : relatives) {
            if (!relative.isRequest()) {
                items.add(new RelationshipItem(relative, relationshipHeader));
            }
        }

        // updateDataSet replaces every item, so nothing from the previous answer remains.
        adapter.updateDataSet(items);
        if (items.isEmpty()) {
            showInfoLayout();
        } else {
            showRecyclerView();
        }
    }

    //Relationship list listeners
    @Override
    public void onRelationshipClick(int position) {
        // Only relationship rows open the action dialog; a header or request row at this position
        // returns at once.
        AbstractFlexibleItem item = adapter.getItem(position);
        if (!(item instanceof RelationshipItem)) {
            return;
        }
        final RelativeUserModel relative = ((RelationshipItem) item).getRelativeUserModel();

        // A one-way relationship can also be turned two-way; any relationship can be deleted.
        final boolean isOneWay = !relative.getTwoWayRelation();
        // Delete is always at index 0 and two-way at index 1. The two-way entry exists only for a
        // one-way relationship, so any which other than 0 means two-way.
        CharSequence[] actions = isOneWay
                ? new CharSequence[]{getString(R.string.delete_relationship_text), getString(R.string.two_way_relationship_text)}
                : new CharSequence[]{getString(R.string.delete_relationship_text)};

        new MaterialAlertDialogBuilder(this)
                .setTitle(relative.getName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            deleteRelationshipRequest(relative);
                        } else {
                            // The chooser returns a user relation as well, but only the family
                            // relation is sent with the two-way request.
                            RelationshipChooserDialog.show(RelationshipsActivity.this, R.string.choose_relationship_text,
                                    new RelationshipDialogListener() {
                                        @Override
                                        public void onChoose(FamilyRelationType familyRelationType, UserRelationType userRelationType) {
                                            requestTwoWayRelationRequest(relative, familyRelationType);
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_btn_text, null)
                .show();
    }

    @Override
    public void onDeclineClick(int position) {
        AbstractFlexibleItem item = adapter.getItem(position);
        // Declining goes straight to the server without asking for confirmation.
        if (item instanceof RelationshipRequestItem) {
            declineRelationshipRequest(((RelationshipRequestItem) item).getRelativeUserModel());
        }
    }

    @Override
    public void onAcceptClick(int position) {
        AbstractFlexibleItem item = adapter.getItem(position);
        if (!(item instanceof RelationshipRequestItem)) {
            return;
        }
        final RelativeUserModel relative = ((RelationshipRequestItem) item).getRelativeUserModel();

        // A request without a relation asks the user for one. A known relation is mapped to a user
        // relation and accepted right away.
        FamilyRelationType familyRelation = relative.getFamilyRelation();
        // With a null family relation the chooser supplies both relations. A known family relation
        // is converted to the matching user relation.
        if (familyRelation == null) {
            RelationshipChooserDialog.show(this, R.string.choose_relationship_text, new RelationshipDialogListener() {
                @Override
                public void onChoose(FamilyRelationType chosenFamilyRelation, UserRelationType userRelation) {
                    acceptRelationshipRequest(relative, chosenFamilyRelation, userRelation);
                }
            });
        } else {
            acceptRelationshipRequest(relative, familyRelation, UserRelationConverter.convertFamilyRelationToUser(familyRelation));
        }
    }

    @Override
    public void onIncomingRequestClick(int position) {
        // The accept and decline buttons of the row answer the request; the row itself does
        // nothing more.
    }

    /**
     * The dialog is dismissed on both outcomes. On failure the user gets no message and the list
     * is not reloaded.
     */
    private void acceptRelationshipRequest(final RelativeUserModel relative, FamilyRelationType familyRelation,
                                           UserRelationType userRelation) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Accept relationship request");

        final AppProgressDialog progressDialog =
                new AppProgressDialog(this, getString(R.string.accept_relationship_progress_dialog), false);
        progressDialog.show();

        relationshipInteractor.acceptRelationship(this, relative.getUsername(), familyRelation, userRelation,
                new ResultObjectListener() {
                    @Override
                    public void onSuccess(Object result) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Accept relationship successful");
                        progressDialog.dismiss();

                        // The message uses the family relation from the server's answer, not the
                        // one that was sent.
                        RelativeUserModel responseRelativeUser = (RelativeUserModel) result;
                        // The string resource must hold two placeholders: the relative's name
                        // first, then the accept text.
                        String acceptTextMessage = String.format(getString(R.string.successful_accept_relation_message),
                                relative.getName(),
                                FamilyRelationConverter.convertToAcceptText(RelationshipsActivity.this, responseRelativeUser.getFamilyRelation()));
                        Toast.makeText(RelationshipsActivity.this, acceptTextMessage, Toast.LENGTH_LONG).show();

                        // Reloading refreshes both the screen and the copy kept in MyTotApp.
                        getRelationshipsRequest();
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Accept relationship fail");
                        progressDialog.dismiss();
                    }
                });
    }

    private void declineRelationshipRequest(RelativeUserModel relative) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline relationship request");

        final AppProgressDialog progressDialog =
                new AppProgressDialog(this, getString(R.string.decline_relationship_progress_dialog), false);
        progressDialog.show();

        relationshipInteractor.declineRelationshipRequest(this, relative.getUsername(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline relationship successful");
                progressDialog.dismiss();
                Toast.makeText(RelationshipsActivity.this, getString(R.string.decline_relation_request_message), Toast.LENGTH_LONG).show();

                // After a decline the request disappears once the reloaded list is shown.
                getRelationshipsRequest();
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline relationship fail");
                progressDialog.dismiss();
            }
        });
    }

    private void deleteRelationshipRequest(RelativeUserModel relative) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete relationship request");

        final AppProgressDialog progressDialog =
                new AppProgressDialog(this, getString(R.string.delete_relationship_progress_dialog), false);
        progressDialog.show();

        relationshipInteractor.deleteRelationship(this, relative.getUsername(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete relationship successful");
                progressDialog.dismiss();

                // A successful delete shows no message; the reloaded list is the only feedback.
                getRelationshipsRequest();
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete relationship fail");
                progressDialog.dismiss();
            }
        });
    }

    private void requestTwoWayRelationRequest(RelativeUserModel relative, FamilyRelationType familyRelation) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Two-way relationship request");

        final AppProgressDialog progressDialog =
                new AppProgressDialog(this, getString(R.string.two_way_relationship_progress_dialog), false);
        progressDialog.show();

        relationshipInteractor.requestTwoWayRelation(this, relative.getUsername(), familyRelation, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Two-way relationship successful");
                progressDialog.dismiss();
                // The success dialog opens while the list reloads behind it.
                AppDialog.showNotificationDialog(RelationshipsActivity.this, R.drawable.ic_circle_success_green_36dp,
                        R.string.successful_request_dialog_title, R.string.successful_request_dialog_message);

                getRelationshipsRequest();
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Two-way relationship fail");
                progressDialog.dismiss();
            }
        });
    }

    /*
    Displays (screen views)
     */
    private void showLoading() {
        // Each show method leaves exactly one of the list, the progress bar and the info layout
        // visible.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showInfoLayout() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }
}
