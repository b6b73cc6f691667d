/*
 * Lets the user search for accounts by username and send one of them a relationship request. A
 * keyboard search in the username field calls getUsersForRelationshipRequest. Its server result
 * refills usersForRelationshipList, the same list object that JoinFamilyAdapter holds, so clearing
 * it, refilling it and calling notifyDataSetChanged redraws the rows. A row's send button calls
 * back into sendRequest. When that request succeeds, the activity marks the row as requested
 * through the adapter and sets isRequestSent, so the rebuilt menu turns on the confirm item.
 * Confirm opens MainActivity and passes along the onboarding flag read in onCreate.
 */
package com.braribex.mytot.app.app_menu.relationships.creation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.custom_view.dialog.AppDialog;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.RelativeUserListModel;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing JoinFamilyItemClickListener lets the adapter, which gets this activity as its
 * listener, route each row's send-button click to sendRequest here.
 */
public class JoinFamilyActivity extends AppCompatActivity implements JoinFamilyItemClickListener {
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView errorTextView;
    private LinearLayout infoLayout;

    private EditText usernameSearchEditText;

    /**
     * The adapter keeps a reference to this exact list, so it must be changed in place
     * (clear/addAll) rather than reassigned, or the adapter would keep showing the old rows.
     */
    private List<RelativeUserModel> usersForRelationshipList;
    private JoinFamilyAdapter adapter;

    private UserModel user;

    private RelationshipInteractor relationshipInteractor;

    //onboarding flow
    private boolean isOnboardingProcess;
    /**
     * This is a boxed Boolean that onPrepareOptionsMenu unboxes, so it has to be assigned, as
     * onCreate does with false, before the menu is first prepared.
     */
    private Boolean isRequestSent;


    //my tot app object
    private MyTotApp myTotApp;

    //google analytics tracker
    private Tracker mTracker;
    /**
     * Every analytics event this screen sends is filed under this one category.
     */
    private String trackerCategory = "Join family screen"; //tracker category

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_family);

        //initializing variables
        this.myTotApp = (MyTotApp) getApplication();
        this.mTracker = myTotApp.getDefaultTracker();
        this.relationshipInteractor = new RelationshipInteractor();

        //get user data from cache
        this.user = myTotApp.getUserCacheData();

        //Toolbar layout
        // Set action bar if it is available
        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.join_family_toolbar_title);

        //progress bar, info layout, error view
        progressBar = findViewById(R.id.progress_bar);
        infoLayout = findViewById(R.id.info_layout);
        errorTextView = findViewById(R.id.error_text);

        //hiding soft keyboard on background event
        LinearLayout rootLayout  = findViewById(R.id.root_layout);
        // Touching the background hides the keyboard. Returning false leaves the touch unconsumed,
        // so normal touch handling still runs.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        //recyclerview and Adapter init
        recyclerView = findViewById(R.id.recycler_view);
        usersForRelationshipList = new ArrayList<>();
        adapter = new JoinFamilyAdapter(JoinFamilyActivity.this, myTotApp, usersForRelationshipList, JoinFamilyActivity.this);
        // A span count of 1 makes the grid a single column of rows.
        recyclerView.setLayoutManager(new GridLayoutManager(JoinFamilyActivity.this,1));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        //get username search field and validate
        usernameSearchEditText = findViewById(R.id.username_field);

        usernameSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed with true; other
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //Username Validation init
                    String username = usernameSearchEditText.getText().toString();
                    // Validation order: an empty field shows the empty error, 1–2 characters such
                    // as "ab" show the not-valid error, and "abc" or longer starts the search.
                    if (username.isEmpty() || username == null) {
                        Toast.makeText(JoinFamilyActivity.this, getString(R.string.search_username_empty_error), Toast.LENGTH_LONG).show();
                    } else if (username.length() < 3) {
                        Toast.makeText(JoinFamilyActivity.this, getString(R.string.search_username_not_valid_error), Toast.LENGTH_LONG).show();
                    } else {
                        getUsersForRelationshipRequest(username);
                    }
                    return true;
                }
                return false;
            }
        });

        //confirm menu item is enabled once a request has been sent
        isRequestSent = false;

        //show info text
        showHelp();

        //checks if onboarding process is running, give that info to the overall MainActivity
        isOnboardingProcess = getIntent().getBooleanExtra("first_start_key", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.relationships_management_toolbar, menu);

        //toolbar back button icon
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The confirm item is only ever given its icon and enabled state here once isRequestSent
        // is true; until then it keeps whatever state the menu resource defines.
        // invalidateOptionsMenu after a successful request makes this run again.
        MenuItem item = menu.findItem(R.id.action_confirm);
        if(isRequestSent) {
            item.setIcon(R.drawable.ic_done_black_36dp);
            item.setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_confirm:
                onConfirmPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sendRequest(View v, int relationshipItemPosition) {
        // The request goes out only when showFillOutProfileDialog returns false for the freshly
        // read cached user data.
        if(!AppDialog.showFillOutProfileDialog(JoinFamilyActivity.this, myTotApp.getUserCacheData())) {
            // The clicked position indexes the shared list to get the username sent to the server.
            sendRequestForRelationship(relationshipItemPosition, usersForRelationshipList.get(relationshipItemPosition).getUsername());
        }
    }

    public void getUsersForRelationshipRequest(String username) {
        // Only the progress bar is shown here. The success path hides it through showRecyclerView
        // or showErrorText, and the failure path hides it through enableLoading(false).
        enableLoading(true);

        //tracker send
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory,"Find user request");

        relationshipInteractor.getUsersForRelationship(JoinFamilyActivity.this, username, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                //relationshipModel list from server response
                RelativeUserListModel userList = (RelativeUserListModel) object;

                // A null list means no match and shows the error text; a non-null list, even an
                // empty one, replaces the rows, and an empty one leaves an empty list on screen.
                if (userList.getRelativeUserModels() != null) {
                    //tracker send
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory,"Find user successful");

                    //adds items into the list and notify adapter
                    usersForRelationshipList.clear();
                    usersForRelationshipList.addAll(userList.getRelativeUserModels());
                    adapter.notifyDataSetChanged();
                    showRecyclerView();
                } else {
                    //tracker send
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory,"Find user not exist");

                    //no user with given name exists - show error text
                    showErrorText(getString(R.string.no_user_find_error));
                }
            }

            // On failure only the progress bar is hidden; the old rows and whichever of help,
            // results or error was visible stay as they were.
            @Override
            public void onFailure(VolleyError error) {
                //tracker send
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory,"Find user fail");

                //reset activity layout visibility
                enableLoading(false);
            }
        });
    }

    /**
     * The position is final so the anonymous callback can capture it; on success it marks the row
     * at that index of the list as it is then.
     */
    public void sendRequestForRelationship(final int relationshipItemPosition, String username) {
        //tracker send
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory,"Send request for relationship");

        relationshipInteractor.sendRequestForRelationship(JoinFamilyActivity.this, username, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                //tracker send
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory,"Send relationship successful");

                //show info
                AppDialog.showNotificationDialog(JoinFamilyActivity.this, R.drawable.ic_circle_success_green_36dp, R.string.successful_request_dialog_title, R.string.successful_request_dialog_message);

                //mark item as requested in the adapter and notify
                adapter.updateRequestedRelationshipItem(relationshipItemPosition);
                // The flag is set before invalidateOptionsMenu so that the re-run of
                // onPrepareOptionsMenu sees true and enables confirm.
                isRequestSent = true;
                invalidateOptionsMenu();
            }

            // A failed request only logs an analytics event; the row keeps its send button and no
            // message is shown.
            @Override
            public void onFailure(VolleyError error) {
                //tracker send
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory,"Send relationship fail");
            }
        });
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Passing flags 0 hides the keyboard with no extra conditions, using the touched view's
        // window token.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * This only toggles the progress bar and leaves the list, info and error views untouched.
     */
    private void enableLoading(boolean active) {
        if(active) {
            //show progress bar
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    public void onConfirmPressed() {
        //tracker send
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Confirm button click");

        //move to the next screen
        Intent intent = new Intent(JoinFamilyActivity.this, MainActivity.class);
        intent.putExtra("first_start_key", isOnboardingProcess);
        // CLEAR_TASK together with NEW_TASK removes the current task, this screen included, so
        // back from MainActivity cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); //start main activity as a new task without activity history
        startActivity(intent);
    }

    /*
    Displays (screen views)
     */
    private void showRecyclerView() {
        // Each show method sets all four views, so one of list, help or error is visible and the
        // progress bar is hidden, whatever state came before.
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
    }

    private void showHelp() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
    }

    private void showErrorText(String text) {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(text);
    }
}
