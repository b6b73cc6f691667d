/*
 * Shows the comments of one media item in a reversed list, lets the user post new ones, and sends
 * each request and its result to analytics. onCreateView builds the views, reads the media from
 * the arguments and requests the first page. That page's reply sets the server total and the first
 * server time, then turns on endless scrolling. After that, each onLoadMore either posts a delayed
 * page request or ends loading, by comparing the comments loaded from the server with that total.
 * Posted comments go in at position 0 and are counted separately, so page offsets count only
 * server comments.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments.adapter.CommentAdapter;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments.adapter.CommentItem;
import com.braribex.mytot.custom_view.ProgressFeedItem;
import com.braribex.mytot.interactor.web.CommentInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.CommentListModel;
import com.braribex.mytot.model.CommentModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CommentsFragment extends Fragment implements FlexibleAdapter.EndlessScrollListener {

    private Tracker mTracker;
    private MyTotApp myTotApp;
    /**
     * Category label attached to every analytics event this screen sends.
     */
    private String trackerCategory = "Comments screen";

    private View view;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private ProgressBar progressBar;
    private MediaModel currentMedia;
    private CommentInteractor commentInteractor;
    /**
     * Null until the first non-empty page arrives. Later page requests send it back, so the server
     * pages from that moment.
     */
    private DateTime firstListServerResponseTime;
    /**
     * Taken from the media's count when the view is created, then from the server's total on the
     * first page. onLoadMore compares the count of comments loaded from the server against it to
     * decide whether to fetch more.
     */
    private int commentsCountOnServer;
    /**
     * Comments posted here. They are newer than the first page's server time, so the server's pages
     * leave them out, and they are not counted in the offset of the next page.
     */
    private int postedCommentsCount;

    /**
     * Created in onCreateView, so it is tied to that thread's looper and the runnable runs there.
     */
    protected Handler handler;
    protected Runnable getCommentsRunnable;

    private EditText commentInputField;

    public CommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_comments_light_theme, container, false);

        // The application must be MyTotApp, because the analytics tracker comes from it.
        myTotApp = (MyTotApp)getActivity().getApplication();
        mTracker = myTotApp.getDefaultTracker();

        commentInteractor = new CommentInteractor();

        progressBar = view.findViewById(R.id.progress_bar);
        initCloseButton();
        initRecyclerView();
        initInputCommentField();

        // The arguments must hold a MediaModel under this key, or the next line fails.
        currentMedia = (MediaModel)getArguments().getSerializable("current_media_key");
        // Used as the first limit for onLoadMore until the server's total replaces it.
        commentsCountOnServer = currentMedia.getCommentsCount();

        handler = new Handler();
        // The offset is read when the runnable fires, not when it is posted, so it covers items
        // added during the delay. The progress item at the end and the comments posted here are
        // not counted.
        getCommentsRunnable = new Runnable() {
            @Override
            public void run() {
                getCommentsRequest(adapter.getMainItemCount() - postedCommentsCount, firstListServerResponseTime);
            }
        };

        initCommentList();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getBoolean returns false when the key is absent, so the keyboard opens only when the
        // caller asks.
        if (getArguments().getBoolean("is_input_new_comment_key")) {
            commentInputField.requestFocus();
            showKeyboard();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page that onLoadMore asked for is not requested once the comments are closed, as the
        // request needs the activity.
        handler.removeCallbacks(getCommentsRunnable);
    }

    private void initCloseButton() {
        Button closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first, while the input field still has a window token.
                hideKeyboard();
                getActivity().onBackPressed();            }
        });
    }

    private void initRecyclerView() {
        // The fragment is passed as the listener object, which is how the adapter reaches
        // onLoadMore and noMoreLoad.
        adapter = new CommentAdapter(new ArrayList<AbstractFlexibleItem>(), this, getActivity());

        SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        // Position 0 is drawn at the bottom. Pages added at the end of the list appear above it,
        // so older pages load as the user scrolls up.
        layoutManager.setReverseLayout(true);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true); //Size of RV will not change
        adapter.setDisplayHeadersAtStartUp(true);
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
    }

    public void enableScrollListener() {
        // Called only after the first non-empty page, so an empty first page leaves endless
        // scrolling off. The progress item is the row shown while a page loads.
        adapter.setEndlessScrollListener(this, new ProgressFeedItem());
    }

    private void initInputCommentField() {
        final Button submitCommentButton = view.findViewById(R.id.submit_comment_btn);
        submitCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });
        submitCommentButton.setEnabled(false);
        commentInputField = view.findViewById(R.id.comment_input_field);
        commentInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an empty text disables the button. Text made only of spaces still enables
                // it.
                if (editable.toString().isEmpty()) {
                    submitCommentButton.setEnabled(false);
                } else {
                    submitCommentButton.setEnabled(true);
                }
            }
        });
    }

    private void clearInputCommentField() {
        commentInputField.setText("");
    }

    public void initCommentList() {
        showLoading();
        // The adapter was created empty just before, so the offset here is 0. With a null time,
        // the reply takes the first-page branch.
        getCommentsRequest(adapter.getItemCount(), null);
    }

    public void updateAdapter(ArrayList<CommentModel> commentModels) {
        // The reply can arrive after the fragment is detached, and then the adapter is left alone.
        if (isAdded()) {
            adapter.onLoadMoreComplete(getCommentItems(commentModels));
        }
    }

    /**
     * The parameter hides the field of the same name. The first request passes null, and later
     * ones pass the field.
     */
    private void getCommentsRequest(final int startListPosition, DateTime firstListServerResponseTime) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get comments request");
        CommentListModel commentListModel = new CommentListModel(currentMedia.getId(), firstListServerResponseTime, startListPosition);
        commentInteractor.getComments(getActivity(), commentListModel, new ResultObjectListener() {
            public void onSuccess(Object resultObject) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get comments successful");
                hideLoading();

                CommentListModel commentListModel = (CommentListModel)resultObject;
                ArrayList<CommentModel> commentModels = commentListModel.getCommentModels();

                // A null or empty page changes nothing except hiding the progress bar.
                if (commentModels != null && commentModels.size() > 0) {
                    // проверка - если еще не было запросов на комменты (начальный запрос)
                    if (startListPosition == 0) {
                        // The server's total replaces the count the media carried when it was
                        // passed in.
                        currentMedia.setCommentsCount(commentListModel.getTotalCommentsCount());
                        commentsCountOnServer = commentListModel.getTotalCommentsCount();
                        CommentsFragment.this.firstListServerResponseTime = commentListModel.getFirstListServerResponseTime();
                        enableScrollListener();
                   }
                    updateAdapter(commentModels);
                }
            }
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get comments fail");
                hideLoading();
            }
        });
    }

    public List<AbstractFlexibleItem> getCommentItems(ArrayList<CommentModel> commentModels) {
        List<AbstractFlexibleItem> commentItems = new ArrayList<AbstractFlexibleItem>();
        // One CommentItem per model, in the server's order. The adapter appends them after the
        // rows it already has.
        for (int i = 0; i < commentModels.size(); i++ ) {
            commentItems.add(new CommentItem(commentModels.get(i)));
        }
        return commentItems;
    }

    private void submitComment() {
        // The text is sent as typed, with no trimming.
        CommentModel commentModel = new CommentModel(currentMedia.getId(), commentInputField.getText().toString());
        submitCommentRequest(commentModel);
    }

    private void submitCommentRequest(CommentModel commentModel) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Submit comment request");
        // The progress bar stays visible until the reply, successful or not.
        showLoading();
        commentInteractor.addComment(getActivity(), commentModel, new ResultObjectListener() {
            public void onSuccess(Object resultObject) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Submit comment successful");
                clearInputCommentField();
                hideLoading();

                CommentModel commentFromServer = (CommentModel)resultObject;
                if (commentFromServer != null) {
                    // The media's count is raised even when the view is gone, so getCurrentMedia
                    // reflects the new comment.
                    currentMedia.setCommentsCount(currentMedia.getCommentsCount() + 1);
                    if (isAdded()) {
                        // Index 0 is the bottom row in the reversed layout, where the newest
                        // comment belongs.
                        adapter.addItem(0, new CommentItem(commentFromServer));
                        // Counting it separately keeps it out of the next page's offset. For
                        // example, 20 server comments plus 1 posted gives an offset of 20, not 21.
                        postedCommentsCount++;
                        adapter.notifyItemChanged(0);
                        // Brings the new comment into view at the bottom edge.
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Submit comment fail");
                hideLoading();
            }
        });
    }

    public MediaModel getCurrentMedia() {
        return currentMedia;
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // если количество комментов в frontend не превышает количество комментов в backend
        int commentsCountOnFrontend = adapter.getMainItemCount() - postedCommentsCount;
        // Example: with a total of 45, 20 loaded and 2 posted, the main count is 22, minus 2 is
        // 20, and 20 is under 45. A request with offset 20 then fires after one second. Once all
        // 45 are loaded, the else branch tells the adapter there is nothing more to load.
        if (commentsCountOnFrontend < commentsCountOnServer) {
            handler.postDelayed(getCommentsRunnable, 1000);
        } else {
            adapter.onLoadMoreComplete(null);
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a soft request rather than a forced one.
        imm.showSoftInput(commentInputField, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInputField.getWindowToken(), 0);
    }

}
