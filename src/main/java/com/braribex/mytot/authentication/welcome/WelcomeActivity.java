/*
 * Runs the onboarding pager: four InfoFragment pages followed by AppScreenFragment at position 4.
 * It tracks each page selection and hides the progress dots and the next button on the last page.
 * A shared-preferences flag makes only the first launch start at page 0; later launches jump
 * straight to the app screen. It exposes its Tracker and category so that AppScreenFragment
 * reports under the same category.
 */
package com.braribex.mytot.authentication.welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.StatusBar;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class WelcomeActivity extends AppCompatActivity {

    private ImageView nextBtn;
    private SharedPreferences mPreferences;

    private Tracker mTracker;
    private String trackerCategory = "Welcome app screen";
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        StatusBar.setTranslucentStatus(this);
        
        mPreferences = getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);
        mTracker = ((MyTotApp) getApplication()).getDefaultTracker();

        ((MyTotApp) getApplication()).clearAllCacheData();
        initViewPager();
    }

    // Init view pager.
    private void initViewPager() {

        ViewPager viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.progress_dots);

        viewPager.setAdapter(new AppInfoPagerAdapter(getSupportFragmentManager()));

        // A limit of 5 pages on each side covers all five pages, so no page's view is destroyed
        // while the user swipes.
        viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Send event to tracker.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "screen " + position);

                // The last page is the application screen.
                if (position == 4) {

                    tabLayout.setVisibility(View.INVISIBLE);
                    // nextBtn is assigned further down. This works because the only page change
                    // made in initViewPager, setCurrentItem(4), comes after that assignment.
                    nextBtn.setVisibility(View.INVISIBLE);

                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    nextBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The second argument refreshes the dots automatically if the adapter's contents change.
        tabLayout.setupWithViewPager(viewPager, true);

        nextBtn = findViewById(R.id.forward_button);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden on page 4, so in practice it only advances from pages 0 to
                // 3.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        // Open application screen if it is not first start.
        boolean isFirstStart = mPreferences.getBoolean(getString(R.string.preferences_is_first_start), true);

        if (!isFirstStart) {
            // A returning user skips the info pages; onPageSelected then hides the dots and the
            // next button.
            viewPager.setCurrentItem(4);
        } else {

            // Application first start.
            // Send event to tracker.
            AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "first start");

            SharedPreferences.Editor prefEditor = mPreferences.edit();
            prefEditor.putBoolean(getString(R.string.preferences_is_first_start), false);
            // The flag is cleared as soon as the pager first appears, so even a user who leaves
            // before reaching the last page starts on the app screen next time.
            prefEditor.apply();
        }
    }
    
    // Getters
    public Tracker getTracker() {
        return mTracker;
    }

    public String getTrackerCategory() {
        return trackerCategory;
    }

    // Welcome screen ViewPager adapter
    public static class AppInfoPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must equal the number of positions that getItem handles, since the pager asks for
         * exactly this many pages.
         */
        private static int NUM_ITEMS = 5;

        public AppInfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return InfoFragment.newInstance(R.string.welcome_first_info_title,
                            R.drawable.pandas_share_easily,
                            R.string.welcome_first_info_text,
                            R.drawable.welcome_info_screen_background);

                case 1:
                    return InfoFragment.newInstance(R.string.welcome_second_info_title,
                            R.drawable.pandas_store_securely,
                            R.string.welcome_second_info_text,
                            R.drawable.welcome_info_screen_background);

                case 2:
                    return InfoFragment.newInstance(R.string.welcome_third_info_title,
                            R.drawable.pandas_use_comfortable,
                            R.string.welcome_third_info_text,
                            R.drawable.welcome_info_screen_background);

                case 3:
                    return InfoFragment.newInstance(R.string.welcome_fourth_info_title,
                            R.drawable.pandas_all_together,
                            R.string.welcome_fourth_info_text,
                            R.drawable.welcome_info_screen_background);

                case 4:
                    return AppScreenFragment.newInstance();
            }

            // Reached only for positions outside 0 to 4, which getCount never allows.
            return null;
        }
    }
}
