/*
 * Shows a child's media in a swipeable full-screen pager, plays videos through one shared player,
 * and lets an admin edit, share or delete the shown item. onCreate reads the child and a reason
 * from the intent, builds the player (only when an access token is stored) and the panels, then
 * fills the pager from app-held media, from a moment, or from a notification fetched from the
 * server. Each page selection runs updateUI, which refreshes the toolbar, privacy and comments
 * panels and moves the player onto the shown video. Edits go through MediaInteractor behind a
 * progress bar; on success the adapter and panels are refreshed and isMediaChanged is set, which
 * onBackPressed turns into the result code. Comments and note editing open as fragments added over
 * the pager and kept on the back stack.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.moment_feed.helper.FullScreenMediaListener;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.adapter.FullScreenMediaFeedAdapter;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments.CommentsFragment;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.note_edit.NoteEditFragment;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;
import com.braribex.mytot.custom_view.dialog.media_settings_dialog.MediaSetting;
import com.braribex.mytot.custom_view.dialog.media_settings_dialog.MediaSettingItem;
import com.braribex.mytot.custom_view.dialog.media_settings_dialog.MediaSettingList;
import com.braribex.mytot.custom_view.dialog.media_settings_dialog.adapter.MediaSettingsArrayAdapter;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.MediaPrivacyItem;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.MediaPrivacyList;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.dialog.PrivacyChooserDialog;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.dialog.PrivacyDialogListener;
import com.braribex.mytot.helper.ChildAgeConverter;
import com.braribex.mytot.helper.CommentDateConverter;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.NotificationInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.interactor.web.utils.VideoHttpDataSourceFactory;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.FileModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.notifications.NotificationModel;
import com.braribex.mytot.model.notifications.child_to_user.MediaFileUploadNotificationModel;
import com.braribex.mytot.model.notifications.child_to_user.MediaNoteUploadNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.CommentNotificationModel;
import com.braribex.mytot.model.utils.MediaType;
import com.braribex.mytot.model.utils.PrivacyAccess;
import com.braribex.mytot.services.analytics.AnalyticsHelper;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FullScreenMediaFeedActivity extends AppCompatActivity implements FullScreenMediaListener, FullScreenMediaFeedListener {

    /**
     * Application object that supplies the tracker, the app-held current media list and the cached
     * user whose id scopes upload-table deletes.
     */
    protected MyTotApp myTotApp;
    protected Tracker mTracker;
    /**
     * Category sent with every analytics event from this screen.
     */
    protected String trackerCategory = "MediaUpload file fullscreen";

    protected FullScreenMediaFeedAdapter adapter;
    protected ChildModel child;
    /**
     * Chosen from the intent; onCreate switches on it to pick where the pager's media comes from.
     */
    protected FullScreenReason fullScreenReason;
    protected MediaInteractor mediaInteractor;
    protected NotificationInteractor notificationInteractor;
    private MyTotDbHelper myTotDbHelper;
    /**
     * Opened once in onCreate and used here only to delete upload records after a media delete.
     */
    private SQLiteDatabase writableDatabase;

    protected LinearLayout toolbar;
    protected TextView toolbarAgeTitle;
    protected TextView toolbarDateTitle;
    protected DateTimeFormatter mediaDateTimeFormatter;
    protected ImageView toolbarBackButton;
    protected ImageView toolbarSettingsButton;
    /**
     * Starts true to match the toolbar and comments panel, which are visible in the layout; each
     * tap on a media item flips it.
     */
    protected boolean isUIVisible = true;
    /**
     * Set from the child's admin flag in initViewPager; when false the privacy panel is hidden and
     * updateUI skips refreshing it.
     */
    protected boolean isMediaEditable;

    protected LinearLayout privacyPanel;
    protected ImageView privacyIcon;
    protected TextView privacyText;
    /**
     * Maps each privacy level to the small icon and name shown in the toolbar's privacy panel.
     */
    protected HashMap<PrivacyAccess, MediaPrivacyItem> mediaPrivacyItemHashMap;

    protected LinearLayout commentsPanel;
    protected TextView commentText;
    protected CommentDateConverter commentDateConverter;

    protected ViewPager viewPager;
    /**
     * Last player view the shared player was attached to, kept so it can be detached when a
     * different video page takes the player.
     */
    private PlayerView prevSimpleExoPlayerView;
    /**
     * The single player shared by all video pages; stays null when no access token is stored, in
     * which case onCreate finishes.
     */
    private SimpleExoPlayer player;
    /**
     * Wraps the token-carrying HTTP factory; every video source is built from it in playVideo.
     */
    private DefaultDataSourceFactory dataSourceFactory;

    /**
     * Built once and reused by every date dialog; it acts on whichever page is current when the
     * date is set.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    protected MediaSettingsArrayAdapter mediaSettingsArrayAdapter;

    private ProgressBar progressBar;

    /**
     * Set after any edit, delete, note change or comments opening; onBackPressed reports it as the
     * result code, and it survives recreation through the saved state.
     */
    protected boolean isMediaChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because every init method below looks up its views in it.
        setContentView(R.layout.activity_full_screen_media_file);

        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        // The child may be replaced later on the notification path, where the intent does not
        // carry it.
        child = (ChildModel) getIntent().getSerializableExtra("child_key");
        fullScreenReason = (FullScreenReason) getIntent().getSerializableExtra("full_screen_media_file_reason_key");

        mediaInteractor = new MediaInteractor(this);
        notificationInteractor = new NotificationInteractor(this);

        myTotDbHelper = new MyTotDbHelper(this);
        writableDatabase = myTotDbHelper.getWritableDatabase();

        // The player is built before the panels, since without a token nothing else on this screen
        // is set up.
        initExoPlayer();
        // Without an access token initExoPlayer has sent the user to the welcome screen, and this
        // screen, which needs the player, goes no further.
        if (player == null) {
            finish();
            return;
        }
        // Toolbar and privacy panel must exist before initViewPager, which calls enableMediaEdit
        // and updateUI on them.
        initToolbar();
        initMediaSetting();
        initCommentsPanel();
        initProgressBar();

        switch (fullScreenReason) {
            case MOMENT_FEED:
                // The media list held by the app object is the feed the user came from; when it is
                // gone, MainActivity's moment feed opens in a cleared task instead.
                if (myTotApp.getCurrentMedia() != null) {
                    initViewPager(myTotApp.getCurrentMedia(),
                            (MediaModel) getIntent().getSerializableExtra("current_media_key"),
                            (FullScreenMediaOnStartAction) getIntent().getSerializableExtra("full_screen_media_on_start_action_key"));
                } else {
                    openGridMediaFeed();
                }
                break;
            case CHILD_MILESTONE_FEED:
                // The milestone's moment carries its media; the position names the one tapped.
                ArrayList<MediaModel> momentMedia = ((MomentModel) getIntent().getSerializableExtra("current_moment_key")).getMediaModels();
                // A missing position extra falls back to 0, the moment's first media item.
                initViewPager(momentMedia, momentMedia.get(getIntent().getIntExtra("current_moment_media_position_key", 0)), null);
                break;
            case NOTIFICATION_FEED:
            case APP_NOTIFICATION:
                // -1 marks an absent notification id; without one the notification feed opens
                // instead of fetching data.
                int notificationId = getIntent().getIntExtra("notification_id_key", -1);
                if (notificationId != -1) {
                    getNotificationDataRequest(notificationId);
                } else {
                    openNotificationFeed();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save current changed status
        outState.putBoolean("isMediaChanged", isMediaChanged);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore current changed status
        isMediaChanged = savedInstanceState.getBoolean("isMediaChanged", false);
    }

    public void initViewPager(ArrayList<MediaModel> mediaModels, MediaModel currentMedia,
                              FullScreenMediaOnStartAction fullScreenMediaOnStartAction) {
        // The activity is passed twice, as both listener types the adapter calls back on.
        adapter = new FullScreenMediaFeedAdapter(mediaModels, child.getMediaServerUrl(), this, this);

        int currentMediaPosition = adapter.getMediaPosition(currentMedia);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Every page selection refreshes the panels and moves playback to the newly shown page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateUI(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 20 pixels separate neighbouring pages while swiping, filled with the background colour.
        viewPager.setPageMargin(20);
        viewPager.setPageMarginDrawable(R.color.media_full_screen_white_background);

        // Editability must be set before updateUI below, because updateUI refreshes the privacy
        // panel only when media is editable.
        enableMediaEdit(child.getAdmin());
        // Selecting the page that is already current, such as position 0 on a fresh pager, may
        // fire no page-selected event, so updateUI is called directly next.
        viewPager.setCurrentItem(currentMediaPosition);

        updateUI(currentMediaPosition);
        // The start action runs last, once the pager and panels already show the chosen media.
        runOnStartAction(fullScreenMediaOnStartAction);
    }

    private void initExoPlayer() {
        // The access token is read from the app's private preferences; it is what lets video
        // requests reach the media server.
        final SharedPreferences sharedPref = getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);
        final String accessToken = sharedPref.getString(getString(R.string.preferences_access_token), null);
        if (accessToken != null) {
            // create exo data source factory
            VideoHttpDataSourceFactory httpDataSourceFactory =
                    new VideoHttpDataSourceFactory(Util.getUserAgent(this, getString(R.string.app_name)), this, accessToken);
            // DefaultDataSourceFactory handles local URIs itself and sends network URIs to the
            // token-carrying HTTP factory.
            dataSourceFactory = new DefaultDataSourceFactory(this, httpDataSourceFactory);

            // One player for the whole screen; playVideo moves it between page views instead of
            // building one per page.
            player = new SimpleExoPlayer.Builder(this).build();
            player.addListener(new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onPlayerError(@NonNull ExoPlaybackException error) {

                    // Only an error whose cause carries exactly this response-code message gets a
                    // toast, the video-converting-not-finished text; any other playback error
                    // shows nothing.
                    if (error != null && error.getCause() != null) {
                        Throwable cause = error.getCause();
                        if (cause.getMessage() != null && cause.getMessage().equals("Response code: 481")) {
                            Toast.makeText(FullScreenMediaFeedActivity.this, getString(R.string.video_converting_not_finished_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            // With playWhenReady set, each prepared source starts as soon as it can.
            player.setPlayWhenReady(true);
        } else {
            // No token means no session: the welcome screen opens in a cleared task, player stays
            // null and onCreate finishes this screen.
            startWelcomeActivity();
        }
    }

    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarAgeTitle = findViewById(R.id.toolbar_age_title);
        toolbarDateTitle = findViewById(R.id.toolbar_date_title);
        // The date format pattern comes from a string resource, so the toolbar date follows the
        // app's locale strings.
        mediaDateTimeFormatter = DateTimeFormat.forPattern(getString(R.string.feed_media_date_format));
        toolbarBackButton = findViewById(R.id.home_button);
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back arrow behaves exactly like the system back key, including
                // closing an open comments fragment.
                onBackPressed();
            }
        });
        toolbarSettingsButton = findViewById(R.id.media_settings_btn);
        toolbarSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaSettingsDialog();
            }
        });

        // The privacy panel sits in the toolbar and is wired here so it exists before
        // enableMediaEdit sets its visibility.
        initPrivacyPanel();
    }

    public void initPrivacyPanel() {
        mediaPrivacyItemHashMap = MediaPrivacyList.getMediaSmallIconsPrivacyMap(this);
        privacyPanel = findViewById(R.id.privacy_panel);
        privacyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Click privacy on toolbar");

                // The dialog acts on the page shown at the moment of the click.
                showEditMediaPrivacyDialog(viewPager.getCurrentItem());
            }
        });
        privacyIcon = findViewById(R.id.privacy_icon);
        privacyText = findViewById(R.id.privacy_name);
    }

    public void initCommentsPanel() {
        commentsPanel = findViewById(R.id.comments_panel);
        commentsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });
        commentText = findViewById(R.id.comment_text);
        // Converter created once here for use by the comments views.
        commentDateConverter = new CommentDateConverter(this);
    }

    public void initProgressBar() {
        progressBar = findViewById(R.id.progress_bar);
    }

    public void initMediaSetting() {
        // The adapter is created empty; showMediaSettingsDialog fills it with the options for each
        // media type as the dialog opens.
        mediaSettingsArrayAdapter = new MediaSettingsArrayAdapter(this);

        initMediaDatePicker();
    }

    public void initMediaDatePicker() {
        onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit media date");
                // The media is read at the moment the date is set, from the page then shown.
                MediaModel mediaModel = adapter.getMedia(viewPager.getCurrentItem());
                DateTime oldCreationDate = mediaModel.getCreationDate();
                // DatePicker months run 0 to 11 while Joda's run 1 to 12, hence month + 1: picking
                // March gives 2, stored as 3. Time of day and zone are kept from the old date.
                DateTime newCreationDate = oldCreationDate
                        .withYear(year)
                        .withMonthOfYear(month + 1)
                        .withDayOfMonth(dayOfMonth);

                editMediaDateRequest(viewPager.getCurrentItem(), mediaModel, newCreationDate);
            }

        };
    }

    public void changeUIVisibility(boolean isVisible) {
        if (isVisible) {
            showUI();
        } else {
            hideUI();
        }

        // The flag is stored after the views change, so hideUI and showUI never read it.
        isUIVisible = isVisible;
    }

    private void hideUI() {
        toolbar.setVisibility(View.GONE);
        commentsPanel.setVisibility(View.GONE);
    }

    private void showUI() {
        toolbar.setVisibility(View.VISIBLE);
        commentsPanel.setVisibility(View.VISIBLE);
    }

    public void updateVideoControllerVisibility(PlayerView simpleExoPlayerView) {
        // In onMediaItemClick this runs before the flag flips, so with the UI hidden (about to be
        // shown) the controller shows, and with it shown the controller hides.
        if (!isUIVisible) {
            simpleExoPlayerView.showController();
        } else {
            simpleExoPlayerView.hideController();
        }
    }

    public void enableMediaEdit(boolean isMediaEditable) {
        int privacySettingsPanelVisibility;
        // INVISIBLE rather than GONE keeps the buttons' space in the toolbar, so the layout does
        // not shift for non-admins.
        if (isMediaEditable) {
            privacySettingsPanelVisibility = View.VISIBLE;
        } else {
            privacySettingsPanelVisibility = View.INVISIBLE;
        }
        toolbarSettingsButton.setVisibility(privacySettingsPanelVisibility);
        privacyPanel.setVisibility(privacySettingsPanelVisibility);

        this.isMediaEditable = isMediaEditable;
    }

    public void updateUI(int mediaPosition) {
        MediaModel mediaModel = adapter.getMedia(mediaPosition);
        // Nothing is refreshed when the adapter has no media for this position.
        if (mediaModel != null) {
            updateToolbar(mediaModel);

            // For non-admins the privacy panel is invisible, so its content is not updated.
            if (isMediaEditable) {
                updatePrivacyPanel(mediaModel);
            }

            updateCommentsPanel(mediaModel);

            // Page views are tagged with their position; when the page is not built yet the lookup
            // gives null, playVideo stops the player, and onMediaViewReady starts it later.
            playVideo(viewPager.findViewWithTag(mediaPosition), mediaPosition);
        }
    }

    public void updateToolbar(MediaModel mediaModel) {
        // The age label is the child's age on the media's creation date, computed from the
        // birthday.
        toolbarAgeTitle.setText(ChildAgeConverter.dateToFeedChildAge(this, child.getBirthday(), mediaModel.getCreationDate()));
        toolbarDateTitle.setText(mediaDateTimeFormatter.print(mediaModel.getCreationDate()));
    }

    public void updatePrivacyPanel(MediaModel mediaModel) {
        // The map lookup uses the media's privacy level to choose the icon and name.
        MediaPrivacyItem mediaPrivacyItem = mediaPrivacyItemHashMap.get(mediaModel.getPrivacyAccess());
        privacyIcon.setImageResource(mediaPrivacyItem.getIconId());
        privacyText.setText(mediaPrivacyItem.getName());
    }

    public void updateCommentsPanel(MediaModel mediaModel) {
        // With one or more comments the count is shown, e.g. 3 fills the show-all text with 3;
        // with none the write-something prompt appears.
        if (mediaModel.getCommentsCount() >= 1) {
            commentText.setText(getString(R.string.show_all_comments_text, mediaModel.getCommentsCount()));
        } else {
            commentText.setText(R.string.write_something_text);
        }
        // The listener is set again on every refresh; it opens the same comments screen as the
        // panel itself.
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is null when the screen finished early for a missing token.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onMediaItemClick() {
        int mediaPosition = viewPager.getCurrentItem();
        MediaModel mediaModel = adapter.getMedia(mediaPosition);
        // Only video pages have a controller to toggle; photos and notes just toggle the toolbar
        // and comments panel.
        if (mediaModel.getMediaType() == MediaType.VIDEO) {
            PlayerView simpleExoPlayerView = viewPager.findViewWithTag(mediaPosition).findViewById(R.id.video);

            updateVideoControllerVisibility(simpleExoPlayerView);
        }
        changeUIVisibility(!isUIVisible);
    }

    @Override
    public void onMediaViewReady(View mediaItem, int mediaPosition) {
        // The pager builds neighbouring pages ahead of time, so only the page now shown may start
        // playback when its view is ready.
        if (viewPager.getCurrentItem() == mediaPosition) {
            playVideo(mediaItem, mediaPosition);
        }
    }

    private void playVideo(View mediaItem, int mediaPosition) {
        MediaModel mediaModel = adapter.getMedia(mediaPosition);
        if (mediaItem != null && mediaModel.getMediaType() == MediaType.VIDEO) {
            PlayerView simpleExoPlayerView = mediaItem.findViewById(R.id.video);
            // The shared player is attached to this page's view before the previous one is
            // detached, so one view is always showing it.
            simpleExoPlayerView.setPlayer(player);

            // The previous view is detached only when it is a different view; reselecting the same
            // page keeps it attached.
            if (prevSimpleExoPlayerView != null && !simpleExoPlayerView.equals(prevSimpleExoPlayerView)) {
                prevSimpleExoPlayerView.setPlayer(null);
            }
            prevSimpleExoPlayerView = simpleExoPlayerView;

            // A new source is built on every call from the video URI the interactor derives from
            // the server URL and media, so returning to a video starts it again from the
            // beginning.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mediaInteractor.getVideoUri (child.getMediaServerUrl(), mediaModel)));
            player.setMediaSource(mediaSource);
            player.prepare();
            player.play();

            updateVideoControllerVisibility(simpleExoPlayerView);
        } else {
            // A non-video page, or a page whose view is not built yet, stops whatever was playing.
            player.stop();
        }
    }

    @Override
    public void onNoteEdit(NoteModel updatedNoteModel) {
        // Callback from the note edit screen; the adapter shows the new text and the change is
        // reported on back.
        adapter.updateNoteText(updatedNoteModel);
        isMediaChanged = true;
    }

    public void showMediaSettingsDialog() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open media settings");
        // The position is captured when the dialog opens, so the chosen action applies to this
        // item even if the page changes meanwhile.
        final int mediaPosition = viewPager.getCurrentItem();
        MediaModel mediaModel = adapter.getMedia(mediaPosition);

        // The option list depends on the media type, so each opening loads the options for the
        // shown item.
        mediaSettingsArrayAdapter.setMediaSettingLists(MediaSettingList.getSettingList(this, mediaModel.getMediaType()));
        DialogPlus mediaSettingsDialog = DialogPlus.newDialog(this)
                .setAdapter(mediaSettingsArrayAdapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        MediaSetting mediaSetting = ((MediaSettingItem) item).getMediaSetting();

                        switch (mediaSetting) {
                            case EDIT_NOTE:
                                openNoteEditScreen(mediaPosition);
                                break;
                            case SHARE:
                                shareMedia(mediaPosition);
                                break;
                            case EDIT_PRIVACY:
                                showEditMediaPrivacyDialog(mediaPosition);
                                break;
                            case EDIT_DATE:
                                showEditMediaDateDialog(mediaPosition);
                                break;
                            case DELETE:
                                showDeleteMediaDialog(mediaPosition);
                                break;
                        }

                        // The dialog closes after any choice, including ones that open a further
                        // dialog or screen.
                        dialog.dismiss();
                    }
                })
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .create();
        mediaSettingsDialog.show();
    }

    public void showDeleteMediaDialog(final int mediaPosition) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);

        alertDialogBuilder.setTitle(getString(R.string.delete_media_dialog_title));
        alertDialogBuilder.setMessage(getString(R.string.delete_media_dialog_message));
        alertDialogBuilder.setIcon(R.drawable.ic_delete_grey_36dp);
        alertDialogBuilder.setPositiveButton(R.string.delete_media_positive_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The media at the captured position is deleted only after this
                        // confirmation.
                        deleteMediaRequest(mediaPosition);
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.delete_media_negative_button,
                new DialogInterface.OnClickListener() {
                    // The negative button only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        // A touch outside the dialog does not close it; one of the buttons must be chosen.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    public void showEditMediaPrivacyDialog(final int mediaPosition) {
        final MediaModel mediaModel = adapter.getMedia(mediaPosition);
        // The current privacy level is passed so the chooser starts on it.
        PrivacyChooserDialog.show(this, getLayoutInflater(), mediaModel.getPrivacyAccess(), new PrivacyDialogListener() {

            @Override
            public void onPrivacyChoose(PrivacyAccess newPrivacyAccess) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit media privacy");

                // The chosen level is sent to the server as its enum name.
                editMediaPrivacyRequest(mediaPosition, mediaModel, newPrivacyAccess.name());
            }

        });
    }

    public void showEditMediaDateDialog(int mediaPosition) {
        MediaModel mediaModel = adapter.getMedia(mediaPosition);
        DateTime oldCreationDate = mediaModel.getCreationDate();
        // Joda's 1-based month is turned into the picker's 0-based one: May (5) opens the picker
        // on index 4.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.BirthdayDatePickerDialogTheme,
                onDateSetListener, oldCreationDate.getYear(), oldCreationDate.getMonthOfYear() - 1, oldCreationDate.getDayOfMonth());

        datePickerDialog.show();
    }

    public void deleteMediaRequest(final int mediaPosition) {
        // The progress bar stays visible until the server answers, on either path.
        showLoading();
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete media request");
        final MediaModel mediaModel = adapter.getMedia(mediaPosition);
        mediaInteractor.deleteMedia(mediaModel, child.getMediaServerUrl(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object obj) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete media successful");
                hideLoading();

                // The item is removed at the captured position only after the server confirms the
                // delete.
                adapter.removeMedia(mediaPosition);
                isMediaChanged = true;
                // A photo or video is no longer marked as uploaded in the phone gallery.
                if (mediaModel instanceof FileModel) {
                    deleteFromUploadMediaDB((FileModel) mediaModel);
                }
                Toast.makeText(FullScreenMediaFeedActivity.this, getString(R.string.media_deleted_text), Toast.LENGTH_LONG).show();

                // When the last item is deleted the screen closes through onBackPressed, so the
                // changed-data result is still set.
                if (adapter.getCount() == 0) {
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete media fail");
                hideLoading();
            }
        });
    }

    public void deleteFromUploadMediaDB (FileModel fileModel) {
        // Rows are matched by the current user, the child and a file name pattern; deleting no
        // rows is not an error.
        String selection = "user_id = ?" + " AND " +
                "child_id = ?" + " AND " +
                "filename LIKE ? ESCAPE '\\'";
        // The original name must contain a dot; otherwise lastIndexOf returns -1 and substring
        // throws. The pattern matches the stem with any extension: "clip.mov" gives "clip.%".
        // '\', '%' and '_' in the stem are escaped, so they match only themselves.
        int dotIndex = fileModel.getOriginalName().lastIndexOf('.');
        String nameWithoutExtension = fileModel.getOriginalName().substring(0, dotIndex)
                .replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        // The user id comes from the app's cached user data and the child id from the child shown.
        String[] selectionArgs = {String.valueOf(myTotApp.getUserCacheData().getId()), String.valueOf(child.getId()), nameWithoutExtension + ".%"};

        // Removes the matching rows from the media_upload table on the database opened in
        // onCreate.
        writableDatabase.delete("media_upload", selection, selectionArgs);
    }

    public void editMediaDateRequest(final int mediaPosition, final MediaModel mediaModel, final DateTime creationDate) {
        showLoading();
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit media date request");
        mediaInteractor.editMediaDate(mediaModel.getId(), creationDate, child.getMediaServerUrl(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object obj) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit media date successful");
                hideLoading();

                // The local model is changed only after the server accepts the new date, so a
                // failed request leaves the old date shown.
                mediaModel.setCreationDate(creationDate);

                updateMedia(mediaPosition, mediaModel);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit media fail");

                hideLoading();
            }
        });
    }

    public void editMediaPrivacyRequest(final int mediaPosition, final MediaModel mediaModel, final String newMediaPrivacy) {
        showLoading();
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit media privacy");
        mediaInteractor.editMediaPrivacy(mediaModel.getId(), newMediaPrivacy, child.getMediaServerUrl(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object obj) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit media privacy successful");
                hideLoading();

                // As with the date, the privacy level changes locally only on success; failure
                // just hides the progress bar.
                mediaModel.setPrivacyAccess(newMediaPrivacy);

                updateMedia(mediaPosition, mediaModel);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit media privacy fail");
                hideLoading();
            }
        });
    }

    private void shareMedia(int mediaPosition) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "MediaUpload share");
        MediaModel media = adapter.getMedia(mediaPosition);
        // The view of the page now shown is looked up by its position tag, as in updateUI.
        View mediaItem = viewPager.findViewWithTag(mediaPosition);

        Intent share = new Intent(Intent.ACTION_SEND);
        File externalStorageDir = Environment.getExternalStorageDirectory();
        // The image is written under a share folder in external storage, which is created if
        // absent.
        File myDir = new File(externalStorageDir.getAbsolutePath() + "/share/");

        myDir.mkdirs();

        // The file name is fixed, so each share overwrites the previous image.
        File file = new File(myDir, "sample_wallpaper.png");

        try {
            OutputStream out = new FileOutputStream(file);

            // The shared image is the shown page as it is drawn on screen.
            Bitmap bitmap = Bitmap.createBitmap(mediaItem.getWidth(), mediaItem.getHeight(), Bitmap.Config.ARGB_8888);
            mediaItem.draw(new Canvas(bitmap));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Since Android 7 a file: URI may not leave the app, so the file goes out through the
        // app's FileProvider, readable by the app that receives it.
        Uri fileUri = FileProvider.getUriForFile(this, "com.codepath.fileprovider", file);

        // The intent carries the image stream plus invitation text, and the chooser lets the user
        // pick the receiving app.
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_invitation_link_text));

        startActivity(Intent.createChooser(share, getString(R.string.share_invitation_link_intent_title)));
    }

    private void updateMedia(int mediaPosition, MediaModel updatedMediaModel) {
        // The adapter stores the updated model at the given position.
        adapter.updateMediaData(mediaPosition, updatedMediaModel);

        // Panels refresh for the page now shown, which may differ from the edited position if the
        // user swiped during the request.
        updateUI(viewPager.getCurrentItem());
        isMediaChanged = true;
        Toast.makeText(this, getString(R.string.media_successfully_edited_text), Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    public void openNoteEditScreen(int mediaPosition) {
        MediaModel mediaModel = adapter.getMedia(mediaPosition);

        Fragment noteEditFragment = new NoteEditFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("child_key", child);
        bundle.putSerializable("current_media_key", mediaModel);
        noteEditFragment.setArguments(bundle);

        // The fragment is added over the pager and put on the back stack, so back removes it and
        // returns to the pager.
        changeFragment(noteEditFragment, false, true);
    }

    public void openComments() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open comments");

        // The toolbar and comments panel are hidden while comments show; updateMediaWithComments
        // shows them again.
        changeUIVisibility(false);

        // Playback pauses while comments are open; onBackPressed resumes it.
        player.setPlayWhenReady(false);
        MediaModel currentMedia = adapter.getMedia(viewPager.getCurrentItem());
        Fragment commentsFragment = new CommentsFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("current_media_key", currentMedia);
        // With zero comments the fragment is told to open straight into writing a new comment.
        bundle.putBoolean("is_input_new_comment_key", currentMedia.getCommentsCount() == 0);
        commentsFragment.setArguments(bundle);

        changeFragment(commentsFragment, false, true);
        // The flag is set on opening, since comments may be added before the screen closes.
        isMediaChanged = true;
    }

    public void changeFragment(Fragment fragment, boolean isFragmentsPlaceReplace, boolean isAddToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isFragmentsPlaceReplace) {
            // The fragment's toString serves as both its tag and its back stack name.
            fragmentTransaction.replace(R.id.fragment_place, fragment, fragment.toString());
        } else {
            fragmentTransaction.add(R.id.fragment_place, fragment, fragment.toString());
        }

        if (isAddToBackStack) {
            fragmentTransaction.addToBackStack(fragment.toString());
        }

        // commitAllowingStateLoss lets the change go through even after the state has been saved,
        // at the risk of losing it if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public boolean isCommentsFragmentVisible() {
        // Only the fragment currently in the container is checked, so a comments fragment under
        // another fragment counts as not visible.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        if (fragment instanceof CommentsFragment && fragment.isVisible()) {
            return true;
        }

        return false;
    }

    /**
     * With comments open, playback resumes and the edited comment data is copied back. super then
     * pops the comments fragment. Otherwise the result carries the current media, if any remains.
     * The result code is MOMENT_FEED_DATA_CHANGED when anything changed and
     * MOMENT_FEED_DATA_NOT_CHANGED when not.
     */
    @Override
    public void onBackPressed() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "On back press");
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        if (isCommentsFragmentVisible()) {
            CommentsFragment commentsFragment = (CommentsFragment) fragment;
            player.setPlayWhenReady(true);
            // The fragment's copy of the media holds the comment changes, which are copied into
            // the adapter before super pops the fragment.
            updateMediaWithComments(commentsFragment.getCurrentMedia());
        } else {
            Intent resultIntent = new Intent();

            // No adapter exists when the pager was never filled, e.g. while notification data was
            // still loading.
            if (adapter != null && adapter.getCount() > 0) {
                resultIntent.putExtra("current_media_key", adapter.getMedia(viewPager.getCurrentItem()));
            }

            setResult(isMediaChanged ? Constants.MOMENT_FEED_DATA_CHANGED : Constants.MOMENT_FEED_DATA_NOT_CHANGED, resultIntent);

            // When this screen is alone in its task, as when opened from a notification, the
            // notification feed is started so back does not leave the app.
            if (isTaskRoot()) {
                openNotificationFeed();
            }
        }

        // super runs on both paths: it pops the comments fragment if one is on the back stack,
        // otherwise it finishes the activity.
        super.onBackPressed();
    }

    public void runOnStartAction(FullScreenMediaOnStartAction fullScreenMediaOnStartAction) {
        if (fullScreenMediaOnStartAction != null) {
            // OPEN_COMMENTS is the only action handled; any other value does nothing.
            switch (fullScreenMediaOnStartAction) {
                case OPEN_COMMENTS:
                    openComments();
                    break;
            }
        }
    }

    public void updateMediaWithComments(MediaModel updatedMediaModel) {
        // The adapter merges the updated comment data into its stored media.
        adapter.updateMediaWithComments(updatedMediaModel);

        updateCommentsPanel(adapter.getMedia(viewPager.getCurrentItem()));

        // Restores the toolbar and comments panel that openComments hid.
        changeUIVisibility(true);
    }

    protected void openNotificationFeed() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_NOTIFICATION_FEED);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, removing this screen and
        // anything else in the old task.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }

    protected void startWelcomeActivity() {
        Intent intentWelcomeActivity = new Intent(this, WelcomeActivity.class);
        // The cleared task leaves the welcome screen as the only one, so back cannot return to
        // screens that need a session.
        intentWelcomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentWelcomeActivity);
    }

    private void openGridMediaFeed() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_MOMENT_FEED);
        // The child is passed so MainActivity opens that child's moment feed.
        mainActivity.putExtra("child_key", child);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }

    public void getNotificationDataRequest(int notificationId) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get notification request");
        notificationInteractor.getNotificationData(notificationId, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get notification successful");

                // The interactor hands over a NotificationModel; its type picks which media list
                // fills the pager.
                NotificationModel notificationModel = (NotificationModel) object;
                if (notificationModel != null) {
                    switch (notificationModel.getNotificationType()) {
                        case COMMENT:
                            initWithCommentAppNotification((CommentNotificationModel) notificationModel);
                            break;
                        case NEW_MEDIA_FILE:
                            initWithNewMediaFileAppNotification((MediaFileUploadNotificationModel) notificationModel);
                            break;
                        case NEW_MEDIA_NOTE:
                            initWithNewMediaNoteAppNotification((MediaNoteUploadNotificationModel) notificationModel);
                            break;
                        // Types with no full-screen view open the notification feed instead.
                        default:
                            openNotificationFeed();
                    }
                } else {
                    // A null result is treated as no access to that family's data: a toast shows
                    // and the notification feed opens.
                    Toast.makeText(FullScreenMediaFeedActivity.this, R.string.family_access_error, Toast.LENGTH_SHORT).show();
                    openNotificationFeed();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get notification fail");
                // Any request failure also falls back to the notification feed.
                openNotificationFeed();
            }
        });
    }

    private void initWithCommentAppNotification(CommentNotificationModel commentNotificationModel) {
        // The child comes from the notification, replacing the intent value before initViewPager
        // reads its server URL and admin flag.
        child = commentNotificationModel.getChildModel();
        MediaModel mediaModel = commentNotificationModel.getMediaModel();
        // Only the commented media is shown, as a one-item list, and comments open on start.
        ArrayList<MediaModel> mediaModels = new ArrayList<>(Arrays.asList(mediaModel));

        initViewPager(mediaModels, mediaModel, FullScreenMediaOnStartAction.OPEN_COMMENTS);
    }

    private void initWithNewMediaFileAppNotification(MediaFileUploadNotificationModel mediaFileUploadNotificationModel) {
        child = mediaFileUploadNotificationModel.getChildModel();
        // All media of the uploaded moment are shown, starting on the first one.
        ArrayList<MediaModel> mediaModels = mediaFileUploadNotificationModel.getMomentModel().getMediaModels();

        initViewPager(mediaModels, mediaModels.get(0), null);
    }

    private void initWithNewMediaNoteAppNotification(MediaNoteUploadNotificationModel mediaNoteUploadNotificationModel) {
        child = mediaNoteUploadNotificationModel.getChildModel();
        NoteModel noteModel = mediaNoteUploadNotificationModel.getNoteModel();
        // The note is shown as a one-item list; the explicit type argument makes the list hold
        // MediaModel rather than NoteModel.
        ArrayList<MediaModel> mediaModels = new ArrayList<>(Arrays.<MediaModel>asList(noteModel));

        initViewPager(mediaModels, noteModel, null);
    }

}
