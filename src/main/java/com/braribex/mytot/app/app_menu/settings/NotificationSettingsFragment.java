/*
 * Shows the notification settings as a preference screen built from an XML resource, inside the
 * SettingsActivity host. The host supplies the toolbar, whose close icon and title are set here.
 * Once the base class has built the view, the padding is removed from the list that holds the
 * preferences.
 */
package com.braribex.mytot.app.app_menu.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braribex.mytot.R;

public class NotificationSettingsFragment extends PreferenceFragment{

    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_notification_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar = ((SettingsActivity) getActivity()).getToolbar();
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);

        // Enabled only after the toolbar and title are fetched, since onCreateOptionsMenu uses
        // both; the cast requires a SettingsActivity host.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_user_profile_toolbar, menu);

        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);
        toolbarTitle.setText(R.string.configure_notifications_toolbar);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Guarded in case no view is returned. Otherwise the preference ListView at
        // android.R.id.list has its padding set to zero so the rows reach its edges.
        if (view != null) {
            ListView listView = view.findViewById(android.R.id.list);
            listView.setPadding(0, 0, 0, 0);
        }
        return view;
    }
}
