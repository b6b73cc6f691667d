/*
 * Formats the date range of a moment's media. The more fields the earlier date shares with the
 * later one, the less of the earlier date is printed.
 */
package com.braribex.mytot.helper;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.model.MomentModel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MomentDateConverter {
    /**
     * Full pattern, used for single dates and for the later end of every range.
     */
    private DateTimeFormatter dateTimeFormatter;
    private DateTimeFormatter diffDayTimeFormatter;
    private DateTimeFormatter diffMonthTimeFormatter;

    public MomentDateConverter(Context context) {
        dateTimeFormatter = DateTimeFormat.forPattern(context.getString(R.string.feed_media_date_format));
        diffDayTimeFormatter = DateTimeFormat.forPattern(context.getString(R.string.feed_media_diff_day__format));
        diffMonthTimeFormatter = DateTimeFormat.forPattern(context.getString(R.string.feed_media_diff_month_format));
    }

    public String convertToString(MomentModel momentModel) {
        DateTime earliestDate = momentModel.getEarliestMediaDate();
        DateTime latestDate = momentModel.getLatestMediaDate();
        // Year, then month, then day are compared, using each DateTime's own fields. Matching days
        // give one date. The same month uses the diff-day pattern for the earlier end, the same
        // year uses the diff-month pattern, and different years print both ends in full.
        if (earliestDate.getYear() == latestDate.getYear()) {
            if (earliestDate.getMonthOfYear() == latestDate.getMonthOfYear()) {
                if (earliestDate.getDayOfMonth() == latestDate.getDayOfMonth()) {
                    return dateTimeFormatter.print(earliestDate);
                }
                else {
                    return diffDayTimeFormatter.print(earliestDate) + " - "
                            + dateTimeFormatter.print(latestDate);
                }
            } else {
                return diffMonthTimeFormatter.print(earliestDate) + " - "
                            + dateTimeFormatter.print(latestDate);
            }
        } else {
            return dateTimeFormatter.print(earliestDate) + " - "
                    + dateTimeFormatter.print(latestDate);
        }
    }
}
