/*
 * Builds the upload screen and makes its toolbar the host activity's action bar. The upload button
 * hands off to the host's gallery opener, while the Later button and the toolbar's close icon both
 * end in the activity's back handling. onCreateView must run first, because it fills the view and
 * toolbar fields that the other methods read.
 */
package com.braribex.mytot.app.app_menu.children.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.braribex.mytot.R;

/**
 * Last step of the child creation: offers to upload the first photos and videos of the new child,
 * or to do it later. The host must be a CreateChildActivity.
 */
public class UploadFirstMediaFragment extends Fragment {

    private Toolbar toolbar;
    private View view;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final @Nullable ViewGroup container,
                             final Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds it to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_upload_first_media, container, false);

        // initToolbar reads the view field, so it must come after the inflate.
        initToolbar();

        Button uploadMediaBtn = view.findViewById(R.id.upload_media_btn);
        uploadMediaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateChildActivity) getActivity()).openPhoneGallery();
            }
        });

        // Later leaves the creation flow the same way back does on this screen.
        Button laterBtn = view.findViewById(R.id.later_btn);
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never sent to this
        // fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // This replaces the up arrow installed by setDisplayHomeAsUpEnabled with a close icon, and
        // a tap on it still arrives as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The navigation icon reports this id because the toolbar is the support action bar with
        // home-as-up enabled.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        toolbar = view.findViewById(R.id.toolbar_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden because the layout's own toolbar_title view shows the
            // text.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.create_child_toolbar_title);
    }
}
