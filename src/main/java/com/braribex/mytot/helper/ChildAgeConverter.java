/*
 * Turns the span from a birthday to a given moment into a readable age using plural resources. The
 * feed and profile entry points share one formatter.
 */
package com.braribex.mytot.helper;

import android.content.Context;

import com.braribex.mytot.R;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;

public class ChildAgeConverter {
    /**
     * Both public entry points pass straight through to dateToChildAge, so feed and profile ages
     * read the same.
     */
    public static String dateToFeedChildAge(Context context, LocalDate birthdayDate, DateTime dateTime) {
        return dateToChildAge(context, birthdayDate, dateTime);
    }

    public static String dateToProfileChildAge(Context context, LocalDate birthdayDate, DateTime dateTime) {
        return dateToChildAge(context, birthdayDate, dateTime);
    }

    private static String dateToChildAge(Context context, LocalDate birthdayDate, DateTime dateTime) {
        // Without a Context no resources can be read, so the empty string is returned.
        if (context != null) {
            Period period = new Period(birthdayDate, dateTime.toLocalDate());

            int yearCount = period.getYears();
            int monthCount = period.getMonths();
            // Weeks are folded into days because the standard Period keeps them separate; 2 weeks
            // and 3 days count as 17 days.
            int dayCount = period.getWeeks() * 7 + period.getDays();

            // A birthday after the date produces negative fields, which are shown as the
            // not-born-yet text.
            if (yearCount < 0 || monthCount < 0 || dayCount < 0) {
                return context.getString(R.string.not_born_yet_age_text);
            }
            else if (yearCount == 0 && monthCount == 0) {
                // Under one month only days are shown, including zero days on the birth day
                // itself.
                return context.getResources().getQuantityString(R.plurals.number_of_days_in_age, dayCount, dayCount);
            }
            else if (yearCount != 0) {
                // From one year up, days are dropped. 1 year and 0 months shows only the year
                // part, while 1 year and 3 months adds the months.
                String yearAge = context.getResources().getQuantityString(R.plurals.number_of_years_in_age, yearCount, yearCount);
                if (monthCount != 0) {
                    yearAge += " " + context.getResources().getQuantityString(R.plurals.number_of_months_in_age, monthCount, monthCount);
                }
                return yearAge;
            }
            else {
                return context.getResources().getQuantityString(R.plurals.number_of_months_in_age, monthCount, monthCount);
            }
        }
        return "";
    }
}
