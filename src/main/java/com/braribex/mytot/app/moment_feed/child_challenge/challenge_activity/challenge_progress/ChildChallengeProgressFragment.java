/*
 * Shows a child challenge's progress as a horizontally paged list, where page 0 holds the
 * add-snapshot controls and every later page shows one downloaded media item. The pages come from
 * ChildChallengeProgressAdapter, built around the model held by the hosting
 * ChildChallengeMainActivity. Each page selection may start a request for the next batch of media
 * IDs, with isNewMediaLoading letting only one request run at a time. The response's media are
 * appended through the adapter, which rebuilds its pages. Taps on the upload button and on
 * snapshots come back through ChildChallengeProgressClickListener and are passed on to the
 * activity.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_progress;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.ChildChallengeMainActivity;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_progress.adapter.ChildChallengeProgressAdapter;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_progress.adapter.ChildChallengeProgressClickListener;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildChallengeMediaModel;
import com.braribex.mytot.model.ChildChallengeModel;

import java.util.ArrayList;

public class ChildChallengeProgressFragment extends Fragment implements ChildChallengeProgressClickListener {

    private String trackerCategory = "Child challenge progress screen";

    private View view;
    private ChildChallengeProgressAdapter adapter;
    private Tracker mTracker;
    private MyTotApp myTotApp;

    private ChildChallengeMainActivity childChallengeMainActivity;
    private ViewPager viewPager;

    private RelativeLayout mediaControlPanel;
    private TextView currentMediaPosText;

    /**
     * True while a media request is outstanding; both the success and failure callbacks clear it,
     * so a failed fetch does not block later fetches.
     */
    private boolean isNewMediaLoading;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_child_challenge_progress, container, false);

        // The cast requires the host to be ChildChallengeMainActivity; any other host throws
        // ClassCastException here.
        childChallengeMainActivity = (ChildChallengeMainActivity) getActivity();
        myTotApp = (MyTotApp) childChallengeMainActivity.getApplication();
        mTracker = myTotApp.getDefaultTracker();

        isNewMediaLoading = false;
        progressBar = view.findViewById(R.id.progress_bar);
        // Must run before initViewPager, whose final updateUI call uses the panel and counter
        // views found here.
        initMediaControlPanel();
        initViewPager(childChallengeMainActivity.getChildChallengeModel());

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The adapter is only created with the view, so onStop can arrive before it exists.
        if (adapter != null) {
            adapter.onStop();
        }
    }

    private void initMediaControlPanel() {
        mediaControlPanel = view.findViewById(R.id.media_control_panel);
        currentMediaPosText = view.findViewById(R.id.current_media_pos_text);
    }

    public void initViewPager(ChildChallengeModel model) {
        adapter = new ChildChallengeProgressAdapter(getActivity(), model, this);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The fetch check runs before the counter update, so paging onward is what pulls
                // in further media.
                checkForNewMedia(pos);
                updateUI(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        int pageMargin = getResources().getDimensionPixelOffset(R.dimen.child_challenge_viewpager_margin);
        viewPager.setPageMargin(pageMargin);

        // Pager is mirrored so pages advance right to left; items are mirrored back
        viewPager.setRotationY(180);
        // Keeps two pages on each side alive, so the neighbouring pages can already be drawn at
        // reduced scale.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Worked numbers: position 0 gives scale 1.0, ±0.5 gives 0.75 and ±1 or farther gives
                // 0.5, so the centred page is full size and the others are half size.
                float scale = 0.5f + Math.max(0, 1 - Math.abs(position)) / 2;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });

        // Sets the panel for the starting page 0, which hides it, because the listener only reacts
        // to later selection changes.
        updateUI(0);
    }

    private void updateUI(int pos) {
        if (pos != 0) {
            mediaControlPanel.setVisibility(View.VISIBLE);
            int mediaCount = adapter.getChildChallengeModel().getMediaIDs().size();
            // Counts from the far end: with 10 media IDs, page 1 shows "10/10" and page 10 shows
            // "1/10".
            int mediaNumber = mediaCount - pos + 1;
            currentMediaPosText.setText(mediaNumber + "/" + mediaCount);

        } else {
            mediaControlPanel.setVisibility(View.INVISIBLE);
        }
    }


    public void checkForNewMedia(int pos) {
        ChildChallengeModel model = adapter.getChildChallengeModel();
        // A request starts only when none is in flight and the model still reports media not yet
        // downloaded; otherwise page changes do nothing.
        if (pos >= 0 && !isNewMediaLoading && model != null && !model.isAllMediaDownloaded()) {
            getMediaRequest(model);
            isNewMediaLoading = true;
        }
    }

    private void getMediaRequest(final ChildChallengeModel model) {
        // The requested IDs are kept so the response can be filtered down to exactly this batch.
        final ArrayList<Integer> mediaIDsForDownload = model.getNextMediaIDsForDownload();
        childChallengeMainActivity.getChildChallengeInteractor().getChildChallengeMediaList(model.getId(), mediaIDsForDownload, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                ChildChallengeModel childChallengeModel = (ChildChallengeModel) object;
                // The adapter appends to the shared model's media list and rebuilds its pages,
                // which raises the page count.
                adapter.addChildChallengeMediaModels(getChildChallengeMediaModels(mediaIDsForDownload, childChallengeModel));
                isNewMediaLoading = false;
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                isNewMediaLoading = false;
            }
        });
    }

    private ArrayList<ChildChallengeMediaModel> getChildChallengeMediaModels(ArrayList<Integer> mediaIDsForDownload, ChildChallengeModel model) {
        ArrayList<ChildChallengeMediaModel> mediaModels = new ArrayList<>();
        // Keeps the order of the requested IDs and takes the first matching media for each one; an
        // ID missing from the response adds nothing, so the result can be shorter than the
        // request.
        for (Integer id : mediaIDsForDownload) {
            for (ChildChallengeMediaModel childChallengeMediaModel : model.getChildChallengeMediaModels()) {
                if (childChallengeMediaModel.getId().equals(id)) {
                    mediaModels.add(childChallengeMediaModel);
                    break;
                }
            }
        }
        return mediaModels;
    }


    @Override
    public void onUploadClick() {
        // Both click callbacks hand the work to the activity, which owns the camera and
        // full-screen screens.
        childChallengeMainActivity.openChallengeCameraScreen();
    }

    @Override
    public void onSnapshotClick(ChildChallengeMediaModel childChallengeMediaModel) {
        childChallengeMainActivity.openFullScreenMedia(childChallengeMediaModel);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
    }

}
