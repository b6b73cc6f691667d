/*
 * Shows a notification made of a picture plus text. The picture comes from the notification's own
 * image URL, and the text panel shows the sender's avatar, name and message. All of it comes from
 * the InfoImageNotificationModel passed in the intent under "full_screen_notification_data_key".
 * The screen has no buttons, so closing it goes through the base class's back handling.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.StatusBar;
import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.notifications.app_to_user.InfoImageNotificationModel;
import com.mikhaellopez.circularimageview.CircularImageView;

public class InfoImageNotificationActivity extends FullScreenNotificationActivity {

    private InfoImageNotificationModel notificationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after the base setup, so this screen alone gets a black status bar.
        StatusBar.changeStatusBarColor(this, R.color.black_status_bar);

        // The extra must be present. If it is missing the result is null, and the next line
        // throws.
        notificationModel = (InfoImageNotificationModel) getIntent()
                .getSerializableExtra("full_screen_notification_data_key");
        initNotificationImage(notificationModel.getImageUrl());
        initNotificationTextPanel(notificationModel);
    }

    private void initNotificationImage(String imageUrl) {
        ImageView imageView = findViewById(R.id.notification_image);
        // The custom-image loader is used because the URL comes with the notification, unlike the
        // fixed system images other screens show.
        getNotificationCustomImage(imageUrl, imageView);
    }

    private void initNotificationTextPanel(InfoImageNotificationModel notificationModel) {
        initAppUser(notificationModel.getAppSystemUserModel());
        initNotificationText(notificationModel.getText());
    }

    private void initAppUser(AppSystemUserModel appSystemUserModel) {
        CircularImageView userProfileImage = findViewById(R.id.app_user_profile_image);
        // The sender's avatar is loaded through the same interactor the base class built.
        mediaInteractor.getAvatarImage(appSystemUserModel, userProfileImage);

        TextView userNameText = findViewById(R.id.app_user_name);
        userNameText.setText(appSystemUserModel.getName());
    }

    private void initNotificationText(String notificationText) {
        TextView textView = findViewById(R.id.notification_text);
        textView.setText(notificationText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_info_image;
    }
}
