package com.braribex.mytot.custom_view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog that shows only the spinners of a Holo-themed context, without the calendar
 * beside them.
 */
public class FixedHoloDatePickerDialog extends DatePickerDialog {

    /**
     * @param context     a context themed with a Holo dialog theme
     * @param monthOfYear the month, counted from 0
     */
    public FixedHoloDatePickerDialog(Context context, OnDateSetListener listener, int year,
                                     int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        getDatePicker().setCalendarViewShown(false);
    }
}
