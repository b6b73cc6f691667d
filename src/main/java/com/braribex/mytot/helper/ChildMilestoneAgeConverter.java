/*
 * Formats a milestone's age range, given in months, as text using plural resources.
 */
package com.braribex.mytot.helper;

import android.content.Context;

import com.braribex.mytot.R;

public class ChildMilestoneAgeConverter {
    public static String convertToString(Context context, int startAge, int endAge) {
        // Ages are in months; from two years on both ends are shown as years and months
        if ((startAge / 24) > 0 && (endAge / 24) > 0) {
            return getFullMilestoneAgeStr(context, startAge) + " - "
                    + getFullMilestoneAgeStr(context, endAge);
        }
        else {
            return getMonthCountStr(context, startAge) + " - "
                    + getMonthCountStr(context, endAge);
        }
    }

    private static String getFullMilestoneAgeStr(Context context, int monthCount) {
        // Splits months into whole years and a remainder, so 30 becomes 2 years and 6 months. A
        // zero remainder, as for 24, leaves out the months part.
        int yearCount = monthCount / 12;
        monthCount %= 12;

        String yearAge = getYearCountStr(context, yearCount);
        if (monthCount > 0) {
            yearAge += " " + getMonthCountStr(context, monthCount);
        }
        return yearAge;
    }

    private static String getMonthCountStr(Context context, int monthCount) {
        return context.getResources().getQuantityString(R.plurals.number_of_months_in_age, monthCount, monthCount);
    }

    private static String getYearCountStr(Context context, int yearCount) {
        return context.getResources().getQuantityString(R.plurals.number_of_years_in_age, yearCount, yearCount);
    }
}
