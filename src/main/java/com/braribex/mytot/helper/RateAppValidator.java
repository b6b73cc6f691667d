/*
 * Decides whether to ask the user for a rating, using values in the given SharedPreferences and
 * threshold integers from resources. It writes nothing back, so other code must keep the rated
 * flag, the timestamps and the launch count current. It returns true only for an unrated app whose
 * last prompt is absent or old enough, with a recorded first start, and with days of use and
 * launch count both above their minimums.
 */
package com.braribex.mytot.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.braribex.mytot.R;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class RateAppValidator {
    public static boolean isNeedRate(Context context, SharedPreferences mPreferences) {
        boolean isRated = mPreferences.getBoolean(context.getString(R.string.preferences_app_rate_status),false);
        if(!isRated) {
            Long lastShowDateTimeSecond = mPreferences.getLong(context.getString(R.string.preferences_last_show_rate_datetime), 0);
            Resources res = context.getResources();

            // A stored 0 means no prompt has been shown yet. All comparisons here are strict: with
            // a minimum of 3, a prompt shown exactly 3 days ago still blocks a new one, and a gap
            // of 4 days lets it through.
            if (lastShowDateTimeSecond == 0 || Days.daysBetween(new DateTime(lastShowDateTimeSecond), new DateTime()).getDays() > res.getInteger(R.integer.min_day_between_show_app_rate)) {
                Long firstStartDateTimeSecond = mPreferences.getLong(context.getString(R.string.preferences_first_start_datetime), 0);

                // With no recorded first start (0), the days of use cannot be measured, so the
                // method falls through to false.
                if (firstStartDateTimeSecond != 0) {
                    int daysUsingApp = Days.daysBetween(new DateTime(firstStartDateTimeSecond), new DateTime()).getDays();
                    int appLaunchCount = mPreferences.getInt(context.getString(R.string.preferences_app_launch_count), 0);

                    if (daysUsingApp > res.getInteger(R.integer.min_day_before_show_app_rate)
                            && appLaunchCount > res.getInteger(R.integer.min_launch_count_before_show_app_rate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
