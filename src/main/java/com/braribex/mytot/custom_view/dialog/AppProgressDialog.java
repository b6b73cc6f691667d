package com.braribex.mytot.custom_view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braribex.mytot.R;

/**
 * Modal dialog with a spinner and a message, shown while a request runs.
 */
public class AppProgressDialog extends AlertDialog {

    /**
     * Builds the dialog; it shows only when show() is called.
     *
     * @param context    an activity context
     * @param message    the text beside the spinner
     * @param cancelable whether back and outside touches close the dialog
     */
    public AppProgressDialog(Context context, String message, boolean cancelable) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.progress_message)).setText(message);
        setView(view);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
