/*
 * Formats comment timestamps with a short pattern for today and a full pattern for other days.
 * Both patterns are read from string resources once, at construction.
 */
package com.braribex.mytot.helper;

import android.content.Context;

import com.braribex.mytot.R;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CommentDateConverter {
    private DateTimeFormatter shortFormatter;
    private DateTimeFormatter fullFormatter;

    public CommentDateConverter(Context context) {
        fullFormatter = DateTimeFormat.forPattern(context.getString(R.string.comment_date_full_format));
        shortFormatter = DateTimeFormat.forPattern(context.getString(R.string.comment_date_short_format));
    }

    public String convertToString(DateTime dateTime) {
        // Today is the current date in the default time zone, compared with the date part of
        // dateTime in its own zone.
        if (dateTime.toLocalDate().equals(new LocalDate())) {
            return shortFormatter.print(dateTime);
        }
        else {
            return fullFormatter.print(dateTime);
        }
    }
}
