/*
 * Shows the items of one gallery section full screen in a swipeable pager, where the user can
 * select or deselect each item and watch videos. onCreateView builds one shared ExoPlayer and
 * takes the GalleryAdapter from the hosting GalleryActivity. initUI builds a
 * GalleryFullScreenAdapter over the section that holds the item given in the arguments, then fills
 * the control panel and opens the pager on that item. Page changes, and pages the adapter reports
 * ready while current, go through playVideo, which moves the single player onto the current page
 * or stops it for photos. Taps toggle the toolbar, control panel and video controller together
 * through isUIVisible.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.full_screen_view;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.helper.FullScreenMediaListener;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter.GalleryAdapter;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter.GalleryMediaItem;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.full_screen_view.adapter.GalleryFullScreenAdapter;
import com.braribex.mytot.custom_view.StatusBar;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class GalleryFullScreenFragment extends Fragment implements FullScreenMediaListener {
    private GalleryFullScreenAdapter fullScreenAdapter;
    private DefaultDataSourceFactory dataSourceFactory;
    private GalleryAdapter galleryAdapter;
    private MediaController mediaController;
    private SimpleExoPlayer player;
    /**
     * Whether the toolbar and control panel are showing; video controllers are kept in step with
     * it.
     */
    private boolean isUIVisible;
    private ViewPager viewPager;
    private TextView mediaDateText;
    private Tracker mTracker;
    private ProgressBar progressBar;
    /**
     * The PlayerView that last held the shared player, kept so it can be detached when another
     * page takes the player.
     */
    private PlayerView prevSimpleExoPlayerView;
    private ImageView selectedIcon;
    private RelativeLayout selectedIconBackground, controlPanel;
    private Toolbar toolbar;
    private MyTotApp myTotApp;
    private String trackerCategory = "Phone gallery full screen";

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gallery_full_screen, container, false);
        StatusBar.setDarkColor(getActivity(),R.color.black_status_bar);
        myTotApp = (MyTotApp) getActivity().getApplication();
        mTracker = myTotApp.getDefaultTracker();

        mediaController = new MediaController(getContext());
        initExoPlayer();

        toolbar = view.findViewById(R.id.toolbar_menu);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        progressBar = view.findViewById(R.id.progress_bar);


        GalleryAdapter adapter = ((GalleryActivity) getActivity()).getAdapter();
        galleryAdapter = adapter;

        // A fresh start always builds the UI. A recreated fragment builds it only if the gallery
        // already has items; otherwise it shows the spinner, and restore() builds the UI and hides
        // it.
        if (savedInstanceState == null || adapter.getItemCount() != 0) {
            initUI();
        } else {
            showLoading();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((GalleryActivity) getActivity()).hideToolbar();
    }

    private void initExoPlayer() {
        dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), getString(R.string.app_name)));

        player = new SimpleExoPlayer.Builder(getContext()).build();
        // Playback starts as soon as each prepared source is ready, with no separate start call
        // needed.
        player.setPlayWhenReady(true);
    }

    public void initUI() {
        isUIVisible = true;

        // The argument is an index into the whole GalleryAdapter and defaults to 0. The pager only
        // holds one section, so it is turned into a position inside that section.
        int currentItemIndex = getArguments().getInt("phone_gallery_current_item_key", 0);
        int sectionPosition = galleryAdapter.getSectionPosition(currentItemIndex);

        // Only the chosen item's section is passed in, so swiping never leaves that section.
        fullScreenAdapter = new GalleryFullScreenAdapter(getActivity(), GalleryFullScreenFragment.this,
                galleryAdapter.getSectionItems(galleryAdapter.getSectionHeader(currentItemIndex)));

        initControlPanel(sectionPosition);
        initViewPager(sectionPosition);
    }

    public void restore() {
        initUI();
        hideLoading();
    }

    public void initControlPanel(int position) {
        controlPanel = view.findViewById(R.id.media_control_panel);
        mediaDateText = view.findViewById(R.id.media_date);

        // The creation date is formatted with the pattern from the string resource. It is set only
        // here for the opening item.
        mediaDateText.setText(fullScreenAdapter.getGalleryMediaItem(position).getCreationDate()
                .toString(getString(R.string.phone_gallery_media_date_format)));

        selectedIcon = view.findViewById(R.id.selected_icon_image);

        selectedIconBackground = view.findViewById(R.id.selected_icon_background);
        selectedIconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pager positions count within the section, so the item is mapped back to its
                // global position before toggling. changeItemSelection returns the new state,
                // which the button then shows.
                int globalPositionOf = galleryAdapter.getGlobalPositionOf(fullScreenAdapter.getGalleryMediaItem(viewPager.getCurrentItem()));
                boolean buttonState = galleryAdapter.changeItemSelection( globalPositionOf);
                changeButtonSelectState(buttonState);
            }
        });
    }

    private void initViewPager(int position) {
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(fullScreenAdapter);
        viewPager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so the first selection does not fire
        // onPageSelected. The explicit updateMediaFullScreen call below covers it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AnalyticsHelper.sendEventToTracker(mTracker,trackerCategory,"Swipe media");
                updateMediaFullScreen(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setPageMargin(20);
        viewPager.setPageMarginDrawable(R.color.media_full_screen_black_background);

        // Pages may not be instantiated yet, so findViewWithTag can give null and the player is
        // just stopped. Playback then starts from onMediaViewReady when the adapter builds that
        // page.
        updateMediaFullScreen(position);
    }

    @Override
    public void onMediaItemClick() {
        // The flag flips before the video controller is updated below, so the controller follows
        // the new state.
        changeUIVisibility(!isUIVisible);
        int currentItem = viewPager.getCurrentItem();
        if (fullScreenAdapter.getGalleryMediaItem(currentItem).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
            // The adapter tags every page with its Integer position, which is what findViewWithTag
            // matches here.
            View viewWithTag = viewPager.findViewWithTag(currentItem);
            PlayerView playerView = viewWithTag.findViewById(R.id.video);
            // This runs after the flag flips, so the controller ends up shown exactly when the
            // toolbar and control panel are shown.
            updateVideoControllerVisibility(playerView);
        }
    }

    @Override
    public void onMediaViewReady(View mediaView, int position) {
        // The pager also builds neighbouring pages; only the page that is current when it becomes
        // ready takes the player.
        if(viewPager.getCurrentItem() == position){
            playVideo(mediaView, position);
        }
    }

    private void playVideo(View mediaView, int position) {
        GalleryMediaItem galleryMediaItem = fullScreenAdapter.getGalleryMediaItem(position);

        // A null view means the page is not built yet. Photos also stop the player, so no video
        // plays behind an image.
        if (mediaView == null || galleryMediaItem.getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
            player.stop();
        } else {
            PlayerView playerView = mediaView.findViewById(R.id.video);
            playerView.setPlayer(player);

            // One player can render into only one view, so the previous view is detached once a
            // different view takes it.
            if(prevSimpleExoPlayerView != null && !playerView.equals(prevSimpleExoPlayerView)){
                prevSimpleExoPlayerView.setPlayer(null);
            }
            prevSimpleExoPlayerView = playerView;

            // A new source is built from the item URL on every call, so returning to a video
            // restarts it from the beginning.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(galleryMediaItem.getUrl())));

            player.setMediaSource(mediaSource);
            player.prepare();
            player.play();
            updateVideoControllerVisibility(playerView);
        }
    }

    public void changeUIVisibility(boolean isUIVisible) {
        if (isUIVisible) {
            showUI();
        } else {
            hideUI();
        }
        // The field is stored after showing or hiding so it always matches what is on screen.
        this.isUIVisible = isUIVisible;
    }

    /**
     * Shows the controller when isUIVisible is true, so it matches the toolbar and control panel.
     */
    public void updateVideoControllerVisibility(PlayerView playerView) {
        if (isUIVisible) {
            playerView.showController();
        } else {
            playerView.hideController();
        }
    }

    private void hideUI() {
        toolbar.setVisibility(View.GONE);
        controlPanel.setVisibility(View.GONE);
    }

    private void showUI() {
        toolbar.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
    }

    private void updateMediaFullScreen(int position) {
        // Syncs the select button with the new page's selection state. changeButtonSelectState
        // also sends a Select or Deselect event each time this runs.
        changeButtonSelectState(galleryAdapter.isSelected(fullScreenAdapter.getGalleryMediaItem(position)));
        playVideo(viewPager.findViewWithTag(position), position);
    }

    private void changeButtonSelectState(boolean isSelected) {
        if (isSelected) {
            AnalyticsHelper.sendEventToTracker(mTracker,trackerCategory,"Select media");
            selectedIcon.setVisibility(View.VISIBLE);
            selectedIconBackground.setBackgroundResource(R.drawable.background_circle_select_media);
        } else {
            AnalyticsHelper.sendEventToTracker(mTracker,trackerCategory,"Deselect media");
            selectedIcon.setVisibility(View.GONE);
            selectedIconBackground.setBackgroundResource(R.drawable.background_circle_white_not_select_media);
        }
    }

    @Override
    public void onDestroy() {
        // The dark status bar set in onCreateView is undone first. The player, created once per
        // view, is released here.
        StatusBar.setWhiteColor(getActivity());
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
}
