/*
 * Asks the user to rate the app and remembers the answer. The positive button sets isAppRated and
 * opens the store page. The negative button goes straight to onBackPressed. onBackPressed saves a
 * preference that depends on isAppRated, then sends the same flag to the server through
 * UserInteractor and ignores the result.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import org.joda.time.DateTime;

public class RateAppActivity extends FullScreenNotificationActivity {
    private boolean isAppRated;
    private UserInteractor userInteractor;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userInteractor = new UserInteractor();
        mPreferences = getApplicationContext().
                getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);

        initButtons();
        // Each new activity instance starts with the flag false, so leaving without pressing the
        // positive button counts as not rated.
        isAppRated = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_rate_app;
    }

    private void initButtons() {
        final Button negativeButton = findViewById(R.id.negative_btn);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing "next time" closes through onBackPressed, so the prompt timestamp is
                // stored just as for a system back press.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "press rate app next time");
                onBackPressed();
            }
        });

        final Button positiveButton = findViewById(R.id.positive_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "press rate app");
                // Setting the flag only takes effect later, when onBackPressed runs and saves it.
                isAppRated = true;
                openAppStorePage();
            }
        });
    }

    private void updateRateAppStatusRequest(boolean isAppRated) {
        // Both callbacks are empty, so a failed update is neither retried nor shown to the user.
        userInteractor.updateRateAppState(this, isAppRated, new ResultObjectListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(VolleyError error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences.Editor editor = mPreferences.edit();
        // A rating stores a permanent rated flag and leaves the timestamp unchanged. Otherwise the
        // current time in milliseconds is saved as the time the prompt was last shown.
        if(isAppRated) {
            editor.putBoolean(getString(R.string.preferences_app_rate_status), true);
        }
        else {
            editor.putLong(getString(R.string.preferences_last_show_rate_datetime), new DateTime().getMillis());
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        updateRateAppStatusRequest(isAppRated);
    }
}
