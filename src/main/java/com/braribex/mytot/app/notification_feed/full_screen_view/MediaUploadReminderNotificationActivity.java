/*
 * Reminds the user to upload media. It shows a fixed reminder picture and a sentence built from
 * the day count in the MediaUploadReminderNotificationModel passed in the intent. The negative
 * button records a refusal, which closes the screen. The positive button records acceptance and
 * then opens MainActivity through openChildChooser.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.notifications.app_to_user.MediaUploadReminderNotificationModel;

public class MediaUploadReminderNotificationActivity extends FullScreenNotificationActivity {

    private MediaUploadReminderNotificationModel notificationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationModel = (MediaUploadReminderNotificationModel) getIntent()
                .getSerializableExtra("full_screen_notification_data_key");
        initNotificationImage();
        // The converter turns the model's day count into the sentence shown.
        initNotificationText(notificationModel.getDayCount());
        initButtons();
    }

    private void initNotificationImage() {
        ImageView imageView = findViewById(R.id.notification_image);
        // The picture is the same for every reminder, because its URL comes from a string
        // resource.
        getNotificationSystemImage(getString(R.string.panda_reminder_image_url), imageView);
    }

    private void initNotificationText(int dayCount) {
        TextView textView = findViewById(R.id.notification_text);
        textView.setText(appNotificationTextConverter.getMediaUploadReminderStr(dayCount));
    }

    private void initButtons() {
        Button negativeBtn = findViewById(R.id.negative_btn);
        Button positiveBtn = findViewById(R.id.positive_btn);

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending false closes the screen through the base class, and nothing else
                // happens.
                updateUserNotificationReaction(notificationModel.getId(), false);
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // That call already closes this screen, and as task root also starts the
                // notification feed, before the child chooser below is opened.
                updateUserNotificationReaction(notificationModel.getId(), true);
                openChildChooser();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_media_upload_reminder;
    }
}
