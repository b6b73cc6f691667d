/*
 * Fills a fixed layout with a toolbar title and the policy text from string resources. The toolbar
 * serves as the action bar, so its close icon arrives as the home item and ends the screen the way
 * back does.
 */
package com.braribex.mytot.app.app_menu.privacy_policy;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braribex.mytot.R;

/**
 * Shows the privacy policy of the app.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        toolbar = findViewById(R.id.toolbar_menu);
        // Making the toolbar the action bar is what routes its navigation icon to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.privacy_policy_toolbar_title);

        TextView privacyPolicyText = findViewById(R.id.privacy_policy_text);
        privacyPolicyText.setText(R.string.privacy_policy_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The close icon replaces the default up arrow, as on the app information screen.
        toolbar.setNavigationIcon(R.drawable.ic_close_grey_36dp);
        // No items are inflated; returning true lets the menu show. toolbar is already set because
        // onCreate runs before this callback.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The close icon acts exactly like back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
