/*
 * Feeds a list with media setting items, each shown as one line of text in the platform's
 * single-text row layout: setMediaSettingLists swaps the whole content, and getView writes each
 * item's title into the row.
 */
package com.braribex.mytot.custom_view.dialog.media_settings_dialog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braribex.mytot.custom_view.dialog.media_settings_dialog.MediaSettingItem;

import java.util.List;

/**
 * Rows of the media settings sheet, one line of text each.
 */
public class MediaSettingsArrayAdapter extends ArrayAdapter<MediaSettingItem> {

    public MediaSettingsArrayAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    /**
     * Replaces the rows with the given settings.
     */
    public void setMediaSettingLists(List<MediaSettingItem> mediaSettingList) {
        // Clearing first makes this a full replacement rather than an append.
        clear();
        addAll(mediaSettingList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1's root is a TextView, and the text set by the
        // superclass is then overwritten with the title.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
