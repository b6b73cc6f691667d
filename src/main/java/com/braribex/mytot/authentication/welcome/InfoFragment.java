/*
 * Renders one informational welcome page from four resource IDs. newInstance stores the title
 * string, image drawable, text string and background resource in the arguments bundle. onCreate
 * reads them back into fields, and onCreateView applies them to the inflated layout. Keeping the
 * IDs in the arguments lets the framework recreate the fragment with the same content.
 */
package com.braribex.mytot.authentication.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braribex.mytot.R;

public class InfoFragment extends Fragment {

    private int infoTitleID;
    private int infoImageID;
    private int infoTextID;
    private int backgroundID;

    public static InfoFragment newInstance(int infoTitleID, int infoImageID, int infoTextID, int backgroundID) {

        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putInt("infoTitleID", infoTitleID);
        // The bundle keys, including "image" and "backgroundColorID", must match those read in
        // onCreate; a mismatched key makes getInt return 0.
        args.putInt("image", infoImageID);
        args.putInt("infoTextID", infoTextID);
        args.putInt("backgroundColorID", backgroundID);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; without arguments getArguments()
        // returns null and this line throws.
        infoTitleID = getArguments().getInt("infoTitleID");
        infoImageID = getArguments().getInt("image");
        infoTextID = getArguments().getInt("infoTextID");
        backgroundID = getArguments().getInt("backgroundColorID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_welcome_info, container, false);

        RelativeLayout rootLayout = view.findViewById(R.id.root_layout);
        // Applied as a background resource, so the ID may name any drawable, not only a color.
        rootLayout.setBackgroundResource(backgroundID);

        final TextView infoTitleTextView = view.findViewById(R.id.info_title);
        infoTitleTextView.setText(infoTitleID);

        final ImageView infoImage = view.findViewById(R.id.info_image);
        infoImage.setImageResource(infoImageID);

        final TextView infoTextTextView = view.findViewById(R.id.info_text);
        infoTextTextView.setText(infoTextID);

        return view;
    }
}
