/*
 * Shows a text-only notification. The message comes from the InfoTextNotificationModel in the
 * intent extra. Beside it sits a fixed picture whose URL is a string resource, loaded through the
 * system-image path.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.notifications.app_to_user.InfoTextNotificationModel;

public class InfoTextNotificationActivity extends FullScreenNotificationActivity {

    private InfoTextNotificationModel notificationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationModel = (InfoTextNotificationModel) getIntent()
                .getSerializableExtra("full_screen_notification_data_key");
        initNotificationImage();
        initNotificationText(notificationModel.getText());
    }

    private void initNotificationImage() {
        ImageView imageView = findViewById(R.id.notification_image);
        // The model has no image, so every notification of this kind shows the same picture.
        getNotificationSystemImage(getString(R.string.panda_expert_image_url), imageView);
    }

    private void initNotificationText(String notificationText) {
        TextView textView = findViewById(R.id.notification_text);
        textView.setText(notificationText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_info_text;
    }
}
