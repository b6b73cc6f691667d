/*
 * Declares the callbacks a notification feed handler must implement, one per feed item type.
 * Relationship requests get a separate callback for accept and for decline.
 * NotificationFeedAdapter casts the listeners object passed to its constructor to this interface
 * and returns it from getNotificationClickListener. The object supplied there must therefore
 * implement every method below.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter;

import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.InfoImageNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.InfoTextNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.InviteRelativeNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.MediaUploadReminderNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.NewAppVersionNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_challenge.ChallengeReminderNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_challenge.NewChallengeResultNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_milestone.NewMilestoneNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.storage.GiftStorageNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.storage.InvitationStorageNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.child_to_user_notifications.MediaFileUploadNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.child_to_user_notifications.MediaNoteUploadNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications.CommentNotificationItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications.RelationshipRequestNotificationItem;

public interface NotificationClickListener {
    void onCommentNotificationClick(CommentNotificationItem item);
    /**
     * Note rows and media-file rows have separate callbacks, so each handler gets its own concrete
     * item type without casting.
     */
    void onNewNoteClick(MediaNoteUploadNotificationItem item);
    /**
     * Only this callback also receives the index of the tapped thumbnail; a tap on the row gives 0.
     */
    void onNewMediaFileClick(MediaFileUploadNotificationItem item, int mediaPosition);
    /**
     * Receives the feed-row item, not the NewAppVersionNotificationModel that the full-screen
     * activity reads from its intent.
     */
    void onNewAppVersionNotificationClick(NewAppVersionNotificationItem item);
    void onNewMilestoneNotificationClick(NewMilestoneNotificationItem item);
    void onChallengeReminderNotificationClick(ChallengeReminderNotificationItem item);
    void onNewChallengeResultNotificationClick(NewChallengeResultNotificationItem item);
    void onMediaUploadReminderNotificationClick(MediaUploadReminderNotificationItem item);
    /**
     * A relationship request has two callbacks, one for each answer. The implementer learns the
     * decision from which method is called, not from a flag.
     */
    void onAcceptRelationClick(RelationshipRequestNotificationItem item);
    void onDeclineRelationClick(RelationshipRequestNotificationItem item);
    void onInviteRelativeNotificationClick(InviteRelativeNotificationItem item);
    /**
     * Text-only and image info notices are separate callbacks, so each receives its own item type.
     */
    void onInfoTextNotificationClick(InfoTextNotificationItem item);
    void onInfoImageNotificationClick(InfoImageNotificationItem item);
    /**
     * The two storage item types, invitation and gift, each get their own callback.
     */
    void onInvitationStorageNotificationClick(InvitationStorageNotificationItem item);
    void onGiftStorageNotificationClick(GiftStorageNotificationItem item);
}
