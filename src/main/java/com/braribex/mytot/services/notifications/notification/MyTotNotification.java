/*
 * Displays a system notification. showNotificationMessage takes the large icon from the owner's
 * avatar, or from the owner's default profile image if that fails. It then wraps the given intent
 * in a PendingIntent keyed by the notification id and hands everything to showNotification.
 * showNotification makes sure the channel exists and posts through NotificationManager. Subclasses
 * build their content with the protected context, preferences and text converter, and with
 * getDefaultNotificationIntent.
 */
package com.braribex.mytot.services.notifications.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.helper.AppNotificationTextConverter;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.utils.Profile;

public class MyTotNotification {

    protected Context mContext;
    protected SharedPreferences mPreferences;
    protected AppNotificationTextConverter appNotificationTextConverter;

    public MyTotNotification(Context context) {
        mContext = context;
        // Uses the default shared preferences, which is a different store from the named file
        // where the messaging service reads the login flag.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        appNotificationTextConverter = new AppNotificationTextConverter(mContext);
    }

    public void showNotificationMessage(int notificationId, String title, long timeStamp, Intent intent, Profile notificationOwner) {

        // A null or empty title means nothing is posted. notificationOwner and intent must be
        // non-null because both are dereferenced below.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        Bitmap bitmap = null;
        // Tries the avatar first. When there is no URL, or getAvatarBitmap returns null, the
        // bundled image from getDefaultProfile is decoded instead.
        if(notificationOwner.getAvatarUrl() != null) {
            MediaInteractor mediaInteractor = new MediaInteractor(mContext);
            bitmap = mediaInteractor.getAvatarBitmap(notificationOwner.getAvatarUrl());
        }
        if(bitmap == null)
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), notificationOwner.getDefaultProfile());

        // Tapping the notification starts MainActivity in a fresh task and clears whatever
        // activities that task already held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The notification's id is the request code, so FLAG_CANCEL_CURRENT cancels only the
        // PendingIntent of a notification that this one replaces; other notifications' taps keep
        // working.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext,
                notificationId,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        // Points at the raw resource named notification inside this app's package.
        Uri sound = Uri.parse(  "android.resource://"
                + mContext.getPackageName() + "/raw/" + "notification");

        showNotification(notificationId, bitmap, builder,
                R.drawable.notification_icon, notificationOwner.getName(),
                title, timeStamp, resultPendingIntent, sound);
    }

    private void showNotification(int notificationId, Bitmap bitmap, NotificationCompat.Builder builder, int smallIcon, String tickerText,
                                  String contentText, long timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {

        // Every notification posted here shares this one channel id.
        String CHANNEL_ID = "system_channel";

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 on. Creating an existing id again does not
        // duplicate the channel, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "application notifications",
                    NotificationManager.IMPORTANCE_HIGH);

            manager.createNotificationChannel(mChannel);
        }

        // The owner's name serves as both ticker and title. BigTextStyle lets long text expand
        // instead of being cut to one line.
        Notification notification = builder
                .setSmallIcon(smallIcon)
                .setTicker(tickerText)
                .setAutoCancel(true)
                .setContentTitle(tickerText)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setWhen(timeStamp)
                .setLargeIcon(bitmap)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setChannelId(CHANNEL_ID)
                .build();

        // Posting with an id that is already on screen replaces that notification instead of
        // adding another.
        manager.notify(notificationId, notification);
    }

    /**
     * The default tap target is MainActivity, with an extra asking it to open the notification
     * feed on start.
     */
    protected Intent getDefaultNotificationIntent(){
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_NOTIFICATION_FEED);
        return intent;
    }

}
