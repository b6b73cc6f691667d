/*
 * Shows the app information screen: a toolbar whose close icon acts as the up button, the build's
 * version name, and a button that opens the app's store listing. It first tries a link for an
 * installed store app, then a general link when no app can handle the first.
 */
package com.braribex.mytot.app.app_menu.app_information;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.BuildConfig;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.helper.AppStoreLinkGenerator;

public class AppInformationActivity extends AppCompatActivity {

    private Toolbar toolbar;

    // GA
    private Tracker mTracker;
    private String trackerCategory = "App info screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_information);

        // GA
        mTracker = ((MyTotApp) getApplication()).getDefaultTracker();

        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Up is enabled so a tap on the navigation icon arrives as android.R.id.home in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        initVersionText();
        initCheckUpdateBtn();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The navigation icon is swapped for a close icon here, after onCreate has installed the
        // toolbar; returning true displays the menu although no items are inflated.
        toolbar.setNavigationIcon(R.drawable.ic_close_grey_36dp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The close icon behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }




    private void initVersionText() {
        TextView versionText = findViewById(R.id.version_text);
        // The version_text string is a format with one placeholder, filled with the build's
        // version name.
        versionText.setText(String.format(getString(R.string.version_text), BuildConfig.VERSION_NAME));
    }

    private void initCheckUpdateBtn() {
        Button checkUpdateBtn = findViewById(R.id.check_update_btn);
        checkUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityNotFoundException means no app handles the native store link, so the
                // general link is opened instead, which a browser can handle.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, AppStoreLinkGenerator.generateNativeLink(getApplicationContext())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, AppStoreLinkGenerator.generateCommonLink(getApplicationContext())));
                }
            }
        });
    }
}
