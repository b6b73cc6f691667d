/*
 * Shows a full-screen notice about a new app version and reports how the user answered it.
 * onCreate reads the notification model from the launching intent, then fills the image, the
 * version text and the two buttons. The model is kept in a field because both button handlers need
 * its id later. Image loading, text conversion, reaction reporting and opening the store come from
 * FullScreenNotificationActivity.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.notifications.app_to_user.NewAppVersionNotificationModel;

public class NewAppVersionNotificationActivity extends FullScreenNotificationActivity {
    private NewAppVersionNotificationModel notificationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the sender stored a NewAppVersionNotificationModel under this key. If
        // the extra is missing, the field is null and the getAppVersion call below throws a
        // NullPointerException.
        notificationModel = (NewAppVersionNotificationModel) getIntent().
                getSerializableExtra("full_screen_notification_data_key");

        initNotificationImage();
        initNotificationText(notificationModel.getAppVersion());
        initButtons();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_new_app_version;
    }

    private void initNotificationImage() {
        ImageView notificationImage = findViewById(R.id.notification_image);
        getNotificationSystemImage(getString(R.string.panda_programmer_image_url), notificationImage);
    }

    private void initNotificationText(int appVersion) {
        TextView notificationTextView = findViewById(R.id.notification_text);
        notificationTextView.setText(appNotificationTextConverter.getNewAppVersionStr(appVersion));
    }

    private void initButtons() {
        final Button negativeButton = findViewById(R.id.negative_btn);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining only reports a false reaction. Unlike the positive button, it does not
                // open the store page.
                updateUserNotificationReaction(notificationModel.getId(), false);
            }
        });

        final Button positiveButton = findViewById(R.id.positive_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive reaction is reported before the store page opens, so the report is
                // sent before the user is taken away from the app.
                updateUserNotificationReaction(notificationModel.getId(), true);
                openAppStorePage();
            }
        });
    }
}
