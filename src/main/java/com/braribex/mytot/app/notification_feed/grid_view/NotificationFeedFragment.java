/*
 * Shows the user's notifications as a paged, sectioned list. The first load and each
 * endless-scroll page go through getNotificationsRequest: it appends the server models to
 * currentNotificationModelList, turns them into adapter items in getNotificationItems and appends
 * those to the adapter. Pull-to-refresh instead fetches since the adapter's first server response
 * time and rebuilds the whole list through updateCurrentNotificationList. The model list, that
 * response time and the adapter's all-downloaded flag are the shared state; onStop saves all three
 * to the application object, and a recreated view rebuilds from them. Item clicks open full-screen
 * activities or MainActivity screens, or accept or decline a relationship request and then drop
 * its item.
 */
package com.braribex.mytot.app.notification_feed.grid_view;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaOnStartAction;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenReason;
import com.braribex.mytot.app.notification_feed.full_screen_view.InfoImageNotificationActivity;
import com.braribex.mytot.app.notification_feed.full_screen_view.InfoTextNotificationActivity;
import com.braribex.mytot.app.notification_feed.full_screen_view.InviteRelativeNotificationActivity;
import com.braribex.mytot.app.notification_feed.full_screen_view.MediaUploadReminderNotificationActivity;
import com.braribex.mytot.app.notification_feed.full_screen_view.NewAppVersionNotificationActivity;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationClickListener;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.InfoImageNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.InfoTextNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.InviteRelativeNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.MediaUploadReminderNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.NewAppVersionNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.PollingNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_challenge.ChallengeReminderNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_challenge.NewChallengeResultNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_milestone.MilestoneCompleteNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_milestone.NewMilestoneNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.storage.GiftStorageNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.storage.InvitationStorageNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.child_to_user_notifications.MediaFileUploadNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.child_to_user_notifications.MediaNoteUploadNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications.CommentNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications.RelationshipAcceptNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications.RelationshipDeleteNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications.RelationshipRequestNotificationItem;
import com.braribex.mytot.custom_view.ProgressFeedItem;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.custom_view.dialog.relationship_chooser_dialog.RelationshipChooserDialog;
import com.braribex.mytot.custom_view.dialog.relationship_chooser_dialog.RelationshipDialogListener;
import com.braribex.mytot.helper.AppStoreLinkGenerator;
import com.braribex.mytot.helper.FamilyRelationConverter;
import com.braribex.mytot.helper.UserRelationConverter;
import com.braribex.mytot.interactor.web.NotificationInteractor;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.notifications.NotificationListModel;
import com.braribex.mytot.model.notifications.NotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.InfoImageNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.InfoTextNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.InviteRelativeNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.MediaUploadReminderNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.NewAppVersionNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.PollingNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.child_challenge.ChallengeReminderNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.child_challenge.NewChallengeResultNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.child_milestone.MilestoneCompleteNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.child_milestone.NewMilestoneNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.storage.GiftStorageNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.storage.InvitationStorageNotificationModel;
import com.braribex.mytot.model.notifications.child_to_user.MediaFileUploadNotificationModel;
import com.braribex.mytot.model.notifications.child_to_user.MediaNoteUploadNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.CommentNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.RelationAcceptNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.RelationDeleteNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.RelationRequestNotificationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.NotificationType;
import com.braribex.mytot.model.utils.UserRelationType;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Представление работы с лентой уведомлений.
 */
public class NotificationFeedFragment extends Fragment implements FlexibleAdapter.EndlessScrollListener, NotificationClickListener {

    /**
     * The recycler view adapter.
     */
    private NotificationFeedAdapter adapter;

    /**
     * Host activity, cast in onCreateView; navigation, badge redraw and the relationship dialog
     * all go through it.
     */
    private MainActivity activity;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * The progress bar, info layout and recycler view are switched together by showLoading,
     * showRecyclerView and showNoNotificationInfo, so exactly one of them is visible after each
     * call.
     */
    private ProgressBar progressBar;
    private LinearLayout infoLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onCreateView on the main thread, so the delayed page fetch posted to it also runs
     * on the main thread.
     */
    private Handler handler;
    /**
     * Built once and reused for every page; it reads the list size and base time when it runs, not
     * when it is posted.
     */
    private Runnable getNotificationsRunnable;

    private View view;
    /**
     * Analytics tracker taken from the application; every event below goes to it under
     * trackerCategory.
     */
    private Tracker mTracker;
    /**
     * Keeps the saved notification list across view recreation and holds the unread notifications
     * count.
     */
    private MyTotApp myTotApp;

    // модель для аккумуляции начального состояния списка и дальнейших обновлений
    private ArrayList<NotificationModel> currentNotificationModelList;

    // интерактор для работы с API
    private NotificationInteractor notificationInteractor;
    /**
     * Sends the accept and decline calls for relationship requests.
     */
    private RelationshipInteractor relationshipInteractor;

    /**
     * The section header given to each new item. It carries over between pages; a list rebuilt
     * whole, by an update or a restore, starts without one.
     */
    private NotificationFeedHeader lastNotificationFeedHeader;

    // тэг трекера
    private String trackerCategory = "Notification feed screen";

    /**
     * Builds the views, interactors, recycler view and refresh handling, then either restores the
     * saved list or requests the first page. The order matters: the view must be inflated and
     * activity set before initRecyclerView, and currentNotificationModelList must exist before the
     * first request, which appends to it and reads its size.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate( R.layout.fragment_notification_feed, container, false);

        // The fragment must be hosted by MainActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (MainActivity) getActivity();
        myTotApp = (MyTotApp) activity.getApplication();
        mTracker = myTotApp.getDefaultTracker();

        notificationInteractor = new NotificationInteractor(activity);
        relationshipInteractor = new RelationshipInteractor();

        // настройка тулбара по-умолчанию в Main activity
        toolbar = view.findViewById(R.id.toolbar_menu);
        // Installs this fragment's toolbar as the activity's action bar each time the view is
        // created, so the bar settings below apply to it.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);

            // отображаем свой заголовок в тулбаре, а не заголовок окна
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // устанавливаем тайтл в тулбар
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.notification_feed_toolbar_title);

        // View for loading and info elements
        progressBar = view.findViewById(R.id.progress_bar);
        infoLayout = view.findViewById(R.id.info_layout);

        // Init recycler view and its layout manager
        initRecyclerView();

        // Init swipe refresh layout for fresh data update
        initSwipeRefreshLayout();

        // The no-argument Handler binds to the current thread's Looper, here the main thread.
        handler = new Handler();
        // Starts empty, so the first request below gets offset zero.
        currentNotificationModelList = new ArrayList<>();

        // A pull replaces the whole list with what the server reports since the first page's
        // response time.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting defers the request to a later main-loop message instead of running it
                // inside the refresh callback; the base time is read when the runnable runs.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateNotificationsRequest(adapter.getFirstListServerResponseTime());
                    }
                });

                // The spinner is turned off at once, not when the response arrives, so the refresh
                // request runs with no visible indicator.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        getNotificationsRunnable = new Runnable() {
            @Override
            public void run() {
                // The offset is the count of models received so far, including ones that produced
                // no item; for example, after 20 models the next page starts at 20. The base time
                // is the first page's, so every page is read against the same snapshot.
                getNotificationsRequest(currentNotificationModelList.size(), adapter.getFirstListServerResponseTime());
            }
        };

        // Each branch below later replaces this with the list or the empty-state view.
        showLoading();

        // A recreated view rebuilds from the list saved in onStop. A fresh view, or one whose saved
        // list is gone, loads from offset zero with no base time.
        if (savedInstanceState != null && myTotApp.restoreNotificationListModel() != null) {
            // restoreCurrentNotificationList reads the saved model again from the application
            // itself.
            restoreCurrentNotificationList();
        } else {
            // The list is still empty, so this is the first page: its response sets the base time
            // and clears the unread badge.
            getNotificationsRequest(currentNotificationModelList.size(), null);
        }

        // убираем все уведомления с панели уведомлений при открытии ленты всех уведомлений
        NotificationManager notificationManager =
                (NotificationManager) activity.getApplicationContext().
                        getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Clears the app's notifications from the status bar; any exception is only printed so
            // the screen still opens.
            notificationManager.cancelAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Saving on every stop means a view recreated later can rebuild without waiting for the
     * server.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveCurrentNotificationList();
    }

    /**
     * Packs the models received so far with the adapter's first response time and all-downloaded
     * flag; these three are what restoreCurrentNotificationList reads back.
     */
    public void saveCurrentNotificationList() {
        NotificationListModel notificationListModel = new NotificationListModel(currentNotificationModelList,
                adapter.getFirstListServerResponseTime(), adapter.isAllNotificationsDownloaded());
        myTotApp.saveNotificationListModel(notificationListModel);
    }

    /**
     * Drops a page fetch still waiting out its delay so it does not run after detach; a request
     * already sent is not cancelled here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacks(getNotificationsRunnable);
    }

    /**
     * Creates the adapter with an empty item list and wires it to the recycler view. A threshold
     * of 1 makes the adapter call onLoadMore when the list end is one item away; ProgressFeedItem
     * is the bottom progress row shown while a page loads, and onLoadMoreComplete removes it.
     * Headers show from the start and stick to the top.
     */
    protected void initRecyclerView() {
        adapter = new NotificationFeedAdapter(new ArrayList<AbstractFlexibleItem>(), this, activity);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(activity));
        // Tells the recycler view its own size does not change with adapter content, letting it
        // skip re-measuring on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setDisplayHeadersAtStartUp(true)
                .setStickyHeaders(true)
                .setEndlessScrollThreshold(1);
        // This fragment receives the onLoadMore and noMoreLoad callbacks.
        adapter.setEndlessScrollListener(this, new ProgressFeedItem());
    }

    protected void initSwipeRefreshLayout() {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(true);
        // The pull distance is given in pixels.
        swipeRefreshLayout.setDistanceToTriggerSync(390);

        // Set colors for the loading animation
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
    }


    /**
     * Left empty; the end of the list is tracked by the adapter's all-downloaded flag instead.
     */
    @Override
    public void noMoreLoad(int newItemsSize) {}

    /**
     * Called by the adapter near the list end. While pages remain, the shared runnable runs after
     * one second; once everything is downloaded, onLoadMoreComplete(null) only removes the
     * progress row.
     */
    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        if (!adapter.isAllNotificationsDownloaded()) {
            AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "On load more");

            handler.postDelayed(getNotificationsRunnable, 1000);
        } else {
            adapter.onLoadMoreComplete(null);
        }
    }

    /**
     * Used by pull-to-refresh: the refreshed models replace the stored list, and the header is
     * reset so the first model opens a new section. updateDataSet swaps the adapter contents; an
     * empty result clears the adapter and shows the empty state.
     */
    public void updateCurrentNotificationList(NotificationListModel notificationListModel) {
        currentNotificationModelList = notificationListModel.getNotificationModels();
        lastNotificationFeedHeader = null;
        List<AbstractFlexibleItem> flexibleItemList = getNotificationItems(currentNotificationModelList);

        if (flexibleItemList.size() > 0) {
            adapter.updateDataSet(flexibleItemList);
        } else {
            adapter.clear();
            showNoNotificationInfo();
        }
    }

    /**
     * Rebuilds the feed from the list saved in onStop, on view recreation or after the first page
     * fails. The base time and model list are set before the items are appended, so a later page
     * or refresh continues from the saved state. When the saved list yields no items,
     * currentNotificationModelList is left as it was and only the empty state is shown.
     */
    public void restoreCurrentNotificationList() {
        NotificationListModel notificationListModel = myTotApp.restoreNotificationListModel();

        // When nothing was saved, the empty state is shown.
        if (notificationListModel != null) {
            lastNotificationFeedHeader = null;
            List<AbstractFlexibleItem> flexibleItemList = getNotificationItems(notificationListModel.getNotificationModels());
            if (flexibleItemList.size() > 0) {
                showRecyclerView();
                adapter.setFirstListServerResponseTime(notificationListModel.getFirstListServerResponseTime());
                currentNotificationModelList = notificationListModel.getNotificationModels();
                // Appends the rebuilt items and clears the load-more progress row.
                adapter.onLoadMoreComplete(flexibleItemList);

                // обновление состояния загруженности всех уведомлений
                setLoadComplete(notificationListModel.getLoadComplete());
            } else {
                showNoNotificationInfo();
            }
        } else {
            showNoNotificationInfo();
        }
    }

    /**
     * Stores the all-downloaded flag in the adapter, which onLoadMore and
     * saveCurrentNotificationList read.
     */
    public void setLoadComplete(boolean loadComplete) {
        adapter.setAllNotificationsDownloaded(loadComplete);

        // скрываем нижний прогрес бар, если все уведомления были загружены
        if (loadComplete) {
            adapter.onLoadMoreComplete(null);
        }
    }

    /**
     * Запрос на получение обновленного списка уведомлений пользователя.
     *
     * @param serverRequestStartTime дата отсчета считывания данных с сервера.
     */
    public void updateNotificationsRequest(final DateTime serverRequestStartTime) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Update notifications request");

        // A null model list changes nothing, and zero new models shows the empty state. Otherwise
        // the list is rebuilt, and then the base time and flag are replaced with the response's,
        // so the next refresh counts from this response. A failure is only logged and the feed
        // stays as it was.
        notificationInteractor.getUserNewNotifications(serverRequestStartTime, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                NotificationListModel notificationListModel = (NotificationListModel) object;
                ArrayList<NotificationModel> notificationModels = notificationListModel.getNotificationModels();
                if (notificationModels != null) {
                    if (notificationModels.size() > 0) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Update notifications successful");

                        // The recycler view may be hidden by the loading or empty state shown
                        // earlier.
                        if (!recyclerView.isShown()) {
                            showRecyclerView();
                        }

                        // Runs before the base time update, which does not affect the rebuild.
                        updateCurrentNotificationList(notificationListModel);

                        // обновление времени запроса с сервера
                        adapter.setFirstListServerResponseTime(notificationListModel.getFirstListServerResponseTime());

                        // обновление состояния загруженности всех уведомлений
                        setLoadComplete(notificationListModel.getLoadComplete());
                    } else {
                        showNoNotificationInfo();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Update notifications fail");
            }
        });
    }

    /**
     * Fetches one page starting at startListPosition against fullUpdateServerTime; the first load
     * passes null. On success every returned model is appended to the stored list, the matching
     * items go to the adapter, and the all-downloaded flag is set from the response even when its
     * model list is null. A failed first page falls back to the saved list; a failed later page is
     * only logged.
     */
    public void getNotificationsRequest(int startListPosition, final DateTime fullUpdateServerTime) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get notifications request");

        notificationInteractor.getUserNotifications(fullUpdateServerTime,
                startListPosition, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                NotificationListModel notificationListModel = (NotificationListModel) object;
                ArrayList<NotificationModel> notificationModels = notificationListModel.getNotificationModels();
                if (notificationModels != null) {
                    // Appended before conversion so the next offset also counts models that
                    // getNotificationItems skips.
                    currentNotificationModelList.addAll(notificationModels);
                    List<AbstractFlexibleItem> flexibleItemList = getNotificationItems(notificationModels);
                    // When a page produced no displayable items, the flag and the page position
                    // decide what happens next. Only a finished first page shows the empty state.
                    // An unfinished list asks for the next page right away from the new offset.
                    if (flexibleItemList.size() > 0) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get notifications successful");
                        // Only the first page sets the shared base time and clears the unread
                        // badge.
                        if (startListPosition == 0) {
                            showRecyclerView();

                            // в рамках полной загрузки списка уведомлений, сохраняем время первого запроса с сервера
                            adapter.setFirstListServerResponseTime(notificationListModel.getFirstListServerResponseTime());

                            // сбрасываем счетчик непрочитанных уведомлений при открытии ленты всех уведомлений
                            updateNotificationBadge();
                        }
                        // Appends the page's items and removes the bottom progress row.
                        adapter.onLoadMoreComplete(flexibleItemList);
                    } else {
                        // For example, a later page whose models all have unlisted types and a
                        // flag still false at once requests again from the new offset. A finished
                        // later page with no items does nothing here; the setLoadComplete call
                        // below removes the progress row.
                        if (notificationListModel.getLoadComplete() && startListPosition == 0) {
                            showNoNotificationInfo();
                        } else if (!notificationListModel.getLoadComplete()) {
                            // продолжаем загрузку списка уведомлений
                            getNotificationsRequest(currentNotificationModelList.size(), fullUpdateServerTime);
                        }
                    }
                }

                // обновление состояния загруженности всех уведомлений
                setLoadComplete(notificationListModel.getLoadComplete());
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get notifications fail");
                // Only the first page falls back, because only then is the feed still empty.
                if (startListPosition == 0) {
                    // With nothing saved, this shows the empty state instead of the loading bar.
                    restoreCurrentNotificationList();
                }
            }
        });
    }

    /**
     * Converts models to adapter items in order and skips types it does not list. It reads and
     * writes lastNotificationFeedHeader, so consecutive pages continue the same section and
     * callers that rebuild the whole list reset it first. Example: viewed states false, false,
     * true, true give one new-notifications header for the first two and one viewed header,
     * created at the third, for the last two. Once a viewed header exists, a later unviewed model
     * joins it rather than opening a new section.
     */
    public List<AbstractFlexibleItem> getNotificationItems(ArrayList<NotificationModel> notificationModels) {
        List<AbstractFlexibleItem> flexibleItemList = new ArrayList<>();
        if (notificationModels != null) {
            NotificationModel notificationModel;
            AbstractFlexibleItem flexibleItem;
            for (int i = 0; i < notificationModels.size(); i++) {
                flexibleItem = null;
                notificationModel = notificationModels.get(i);

                // обновляем заголовок уведомлений, если:
                // - заголовка еще нет
                // - если уведомления новые, а пришло прочитанное сообщение - значит новые закончились
                if (lastNotificationFeedHeader == null ||
                        lastNotificationFeedHeader.isNewNotifications() && notificationModel.getViewedState()) {
                    // The header takes the id of the model that opens its section and is marked
                    // new when that model is unviewed.
                    lastNotificationFeedHeader = new NotificationFeedHeader(notificationModel.getId(), !notificationModel.getViewedState());
                }

                // The type must be non-null; a switch on a null enum throws NullPointerException.
                NotificationType type = notificationModel.getNotificationType();
                switch (type) {
                    case COMMENT: {
                        // Each cast relies on the model's class matching its type; a mismatch
                        // throws ClassCastException.
                        flexibleItem = new CommentNotificationItem((CommentNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case RELATION_REQUEST: {
                        flexibleItem = new RelationshipRequestNotificationItem((RelationRequestNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case RELATION_ACCEPT: {
                        flexibleItem = new RelationshipAcceptNotificationItem((RelationAcceptNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case RELATION_DELETE: {
                        flexibleItem = new RelationshipDeleteNotificationItem((RelationDeleteNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case NEW_MEDIA_FILE: {
                        flexibleItem = new MediaFileUploadNotificationItem((MediaFileUploadNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case NEW_MEDIA_NOTE: {
                        flexibleItem = new MediaNoteUploadNotificationItem((MediaNoteUploadNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case NEW_APP_VERSION: {
                        flexibleItem = new NewAppVersionNotificationItem((NewAppVersionNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case INVITE_RELATIVE: {
                        flexibleItem = new InviteRelativeNotificationItem((InviteRelativeNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case MEDIA_UPLOAD_REMINDER: {
                        flexibleItem = new MediaUploadReminderNotificationItem((MediaUploadReminderNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case INVITATION_STORAGE: {
                        flexibleItem = new InvitationStorageNotificationItem((InvitationStorageNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case GIFT_STORAGE: {
                        flexibleItem = new GiftStorageNotificationItem((GiftStorageNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case TEXT_INFORMATION: {
                        flexibleItem = new InfoTextNotificationItem((InfoTextNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case POLLING: {
                        flexibleItem = new PollingNotificationItem((PollingNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case IMAGE_INFORMATION: {
                        flexibleItem = new InfoImageNotificationItem((InfoImageNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case CHILD_MILESTONE_COMPLETE: {
                        flexibleItem = new MilestoneCompleteNotificationItem((MilestoneCompleteNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case NEW_CHILD_MILESTONE: {
                        flexibleItem = new NewMilestoneNotificationItem((NewMilestoneNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case CHILD_CHALLENGE_REMINDER: {
                        flexibleItem = new ChallengeReminderNotificationItem((ChallengeReminderNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    case NEW_CHILD_CHALLENGE_RESULT: {
                        flexibleItem = new NewChallengeResultNotificationItem((NewChallengeResultNotificationModel) notificationModel, lastNotificationFeedHeader);
                    } break;

                    // Types not listed leave flexibleItem null, so they get no row, yet their
                    // models stay in currentNotificationModelList.
                    default:
                        break;
                }

                if (flexibleItem != null) {
                    flexibleItemList.add(flexibleItem);
                }
            }
        }

        return flexibleItemList;
    }

    /**
     * Shown before the first data arrives, by onCreateView.
     */
    protected void showLoading() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Called once a first page, restored list or refresh has items.
     */
    protected void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Called when a first page, restored list or refresh yields no items.
     */
    protected void showNoNotificationInfo() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from a network callback, so isAdded guards against a fragment no longer attached. The
     * count is zeroed before the activity redraws the badge, so the badge reads zero.
     */
    public void updateNotificationBadge() {
        if (isAdded()) {
            // сбрасываем счетчик непрочитанных уведомлений при открытии ленты всех уведомлений
            myTotApp.setNewNotificationsCount(0);
            activity.updateNotificationBadge();
        }
    }

    //******************************************************************************************************************
    // Listeners

    @Override
    public void onCommentNotificationClick(CommentNotificationItem notificationItem) {
        // Opens the full-screen media view with its comments open at start.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open comment notification");
        openFullScreenMedia(notificationItem, FullScreenMediaOnStartAction.OPEN_COMMENTS);
    }

    /**
     * A request that names no family relation asks the user through a dialog; otherwise the user
     * relation is derived from the family one. Both paths end in acceptRelationshipRequest.
     */
    @Override
    public void onAcceptRelationClick(final RelationshipRequestNotificationItem notificationItem) {
        FamilyRelationType familyRelation = notificationItem.getNotificationModel().getFamilyRelation();
        if (familyRelation == null) {
            // если родственная связь не определена, то получаем ее явно от пользователя
            RelationshipChooserDialog.show(activity, R.string.choose_relationship_text, new RelationshipDialogListener() {
                @Override
                public void onChoose(FamilyRelationType chosenFamilyRelation, UserRelationType userRelation) {
                    acceptRelationshipRequest(notificationItem, chosenFamilyRelation, userRelation);
                }
            });
        } else {
            UserRelationType userRelation = UserRelationConverter.convertFamilyRelationToUser(familyRelation);
            acceptRelationshipRequest(notificationItem, familyRelation, userRelation);
        }
    }

    @Override
    public void onDeclineRelationClick(final RelationshipRequestNotificationItem notificationItem) {
        // Declines at once, with no confirmation step.
        declineRelationshipRequest(notificationItem);
    }

    @Override
    public void onNewMediaFileClick(MediaFileUploadNotificationItem mediaItem, int mediaPosition) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open new media file notification");
        // A null start action opens the media view with no extra step at start.
        openFullScreenMedia(mediaItem, null);
    }

    @Override
    public void onNewNoteClick(MediaNoteUploadNotificationItem noteItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open new note notification");
        openFullScreenMedia(noteItem, null);
    }

    @Override
    public void onInviteRelativeNotificationClick(InviteRelativeNotificationItem inviteNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open invite relative notification");
        Intent fullScreenNotification = new Intent(activity, InviteRelativeNotificationActivity.class);
        // Each info-style notification opens its own activity and receives the whole model as an
        // extra.
        openFullScreenNotification(fullScreenNotification, inviteNotificationItem.getNotificationModel());
    }

    @Override
    public void onMediaUploadReminderNotificationClick(MediaUploadReminderNotificationItem reminderNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open media upload reminder notification");
        Intent fullScreenNotification = new Intent(activity, MediaUploadReminderNotificationActivity.class);
        openFullScreenNotification(fullScreenNotification, reminderNotificationItem.getNotificationModel());
    }

    @Override
    public void onInfoTextNotificationClick(InfoTextNotificationItem textNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open info text notification");
        Intent fullScreenNotification = new Intent(activity, InfoTextNotificationActivity.class);
        openFullScreenNotification(fullScreenNotification, textNotificationItem.getNotificationModel());
    }

    @Override
    public void onInfoImageNotificationClick(InfoImageNotificationItem imageNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open info image notification");
        Intent fullScreenNotification = new Intent(activity, InfoImageNotificationActivity.class);
        openFullScreenNotification(fullScreenNotification, imageNotificationItem.getNotificationModel());
    }

    @Override
    public void onNewAppVersionNotificationClick(NewAppVersionNotificationItem versionNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open new app version notification");
        Intent fullScreenNotification = new Intent(activity, NewAppVersionNotificationActivity.class);
        openFullScreenNotification(fullScreenNotification, versionNotificationItem.getNotificationModel());
    }

    @Override
    public void onNewMilestoneNotificationClick(NewMilestoneNotificationItem milestoneNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open new milestone notification");

        // открываем основной экран новых майлстоунов
        activity.openChildMilestoneFeed();
    }

    @Override
    public void onChallengeReminderNotificationClick(ChallengeReminderNotificationItem challengeNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open challenge reminder notification");
        // Opens the challenge screen for the child carried by the notification.
        activity.openChildChallengeScreen(challengeNotificationItem.notificationModel.getChildModel());
    }

    @Override
    public void onNewChallengeResultNotificationClick(NewChallengeResultNotificationItem challengeResultNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open new challenge result notification");
        // Uses the two-argument form of openChildChallengeScreen, passing true.
        activity.openChildChallengeScreen(challengeResultNotificationItem.notificationModel.getChildModel(), true);
    }

    @Override
    public void onInvitationStorageNotificationClick(InvitationStorageNotificationItem invitationNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open invitation storage notification");
        // Invitation and gift storage notifications both open the same storage screen.
        activity.openStorageScreen();
    }

    @Override
    public void onGiftStorageNotificationClick(GiftStorageNotificationItem giftNotificationItem) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open gift storage notification");
        activity.openStorageScreen();
    }

    //******************************************************************************************************************
    // Actions Feedback

    private void openFullScreenMedia(NotificationFeedItem notificationFeedItem, FullScreenMediaOnStartAction onStartAction) {
        // The activity finds its content from the notification id; the string keys must match what
        // FullScreenMediaFeedActivity reads.
        Intent fullScreenMedia = new Intent(activity, FullScreenMediaFeedActivity.class);
        fullScreenMedia.putExtra("full_screen_media_on_start_action_key", onStartAction);
        fullScreenMedia.putExtra("full_screen_media_file_reason_key", FullScreenReason.NOTIFICATION_FEED);
        fullScreenMedia.putExtra("notification_id_key", notificationFeedItem.getId());
        startActivity(fullScreenMedia);
    }

    /**
     * Открытие полноэкранного режима для уведомлений.
     *
     * @param fullScreenNotification интент открываемой активности уведомления.
     * @param notificationModel модель уведомления, передаваемая в активность.
     */
    private void openFullScreenNotification(Intent fullScreenNotification, NotificationModel notificationModel) {
        // The model travels as an intent extra, so its class is Serializable or Parcelable.
        fullScreenNotification.putExtra("full_screen_notification_data_key", notificationModel);
        startActivity(fullScreenNotification);
    }

    /**
     * Принятие запроса на добавление в семью.
     *
     * @param notificationItem уведомление с запросом на добавление в семью.
     */
    private void acceptRelationshipRequest(final RelationshipRequestNotificationItem notificationItem,
                                           FamilyRelationType chosenFamilyRelation, UserRelationType acceptedUserRelation) {
        // Sends the acceptance under the initiator's username with the chosen relations. On
        // success the dialog closes, a toast names the initiator and the relation the server
        // returned, and the request item is removed. On failure only the dialog closes, so the
        // request stays in the feed for another try.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Accept relationship request");

        final AppProgressDialog progressDialog =
                new AppProgressDialog(activity, getString(R.string.accept_relationship_progress_dialog), false);
        progressDialog.show();

        relationshipInteractor.acceptRelationship(activity,
                notificationItem.getNotificationModel().getInitiatorUser().getUsername(),
                chosenFamilyRelation, acceptedUserRelation, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Accept relationship successful");

                progressDialog.dismiss();
                // The toast text uses the relation in the server's response, not the one chosen
                // locally.
                RelativeUserModel responseRelativeUser = (RelativeUserModel) object;
                String acceptTextMessage =
                        String.format(activity.getString(R.string.successful_accept_relation_message),
                                notificationItem.getNotificationModel().getInitiatorUser().getName(),
                                FamilyRelationConverter.convertToAcceptText(activity, responseRelativeUser.getFamilyRelation()));

                deleteRelationRequestNotification(notificationItem, acceptTextMessage);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Accept relationship fail");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Отказ на запрос добавления в семью.
     *
     * @param notificationItem уведомление с запросом на добавление в семью.
     */
    private void declineRelationshipRequest(final RelationshipRequestNotificationItem notificationItem) {
        // Same flow as acceptance: a progress dialog, a call keyed by the initiator's username,
        // then on success a fixed toast and removal of the item. Failure only closes the dialog.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline relationship request");

        final AppProgressDialog progressDialog =
                new AppProgressDialog(activity, getString(R.string.decline_relationship_progress_dialog), false);
        progressDialog.show();

        relationshipInteractor.declineRelationshipRequest(activity,
                notificationItem.getNotificationModel().getInitiatorUser().getUsername(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline relationship successful");

                progressDialog.dismiss();
                deleteRelationRequestNotification(notificationItem, activity.getString(R.string.decline_relation_request_message));
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Decline relationship fail");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Удаление запроса на добавления в семью из ленты уведомлений.
     *
     * @param notificationItem объект уведомления к удалению.
     * @see NotificationFeedAdapter#removeItem(int)
     */
    private void deleteRelationRequestNotification(final RelationshipRequestNotificationItem notificationItem) {
        // Removes the item without showing a toast.
        deleteRelationRequestNotification(notificationItem, null);
    }

    /**
     * Удаление запроса на добавления в семью из ленты уведомлений.
     *
     * @param notificationItem объект уведомления к удалению, его позиция берется через
     *                         getCardinalPositionOf адаптера.
     * @param toastMessage сообщение, которое всплывет в тосте как результат действия.
     * @see NotificationFeedAdapter#removeItem(int)
     */
    private void deleteRelationRequestNotification(final RelationshipRequestNotificationItem notificationItem,
                                                String toastMessage) {
        // A null message removes the item silently.
        if (toastMessage != null) {
            Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
        }
        // The position is looked up when the server answers, not at click time, because loaded
        // pages or other removals may have moved the item.
        adapter.removeItem(adapter.getCardinalPositionOf(notificationItem));
        // The server drops the request too, so the next page's offset and the saved list leave it out.
        currentNotificationModelList.remove(notificationItem.getNotificationModel());
    }

    //******************************************************************************************************************
    // App manage

    /**
     * Открытие страницы приложения в магазине приложений.
     */
    protected void openAppStorePage() {
        // Tries the native store link first; when no activity can handle it,
        // ActivityNotFoundException makes it open the common link instead.
        Context context = getContext();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, AppStoreLinkGenerator.generateNativeLink(context)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, AppStoreLinkGenerator.generateCommonLink(context)));
        }
    }
}
