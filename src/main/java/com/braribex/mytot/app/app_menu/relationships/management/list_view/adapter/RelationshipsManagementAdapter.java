/*
 * A FlexibleAdapter that holds the headers, relationship rows and request rows, and serves as the
 * shared service the items cast to during binding and clicks. It exposes the construction context,
 * a single click Animation loaded once, the click listener and avatar binding through a
 * MediaInteractor created here. The listener object goes both to the library and to the cast
 * below, so the caller must implement RelationshipListClickListener or construction fails with a
 * ClassCastException.
 */
package com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.RelativeUserModel;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class RelationshipsManagementAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private Animation itemClickAnimation;
    private Context context;

    //interactors
    private MediaInteractor mediaInteractor;

    private RelationshipListClickListener relationshipListClickListener;

    public RelationshipsManagementAdapter(List<AbstractFlexibleItem> values, Object listener,
                                          Context context) {
        // The true flag is the library's stable-ids option. The listener object is also registered
        // with the library here.
        super(values, listener, true);
        this.context = context;
        // Cast once and kept, so every row reaches the same listener through
        // getRelationshipListClickListener.
        this.relationshipListClickListener = (RelationshipListClickListener) listener;

        //initialize media interactor
        this.mediaInteractor = new MediaInteractor(context);

        //load click animation of item
        this.itemClickAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.management_item_click);
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> values, boolean animate) {
        // Passes straight through to the library with no extra handling.
        super.updateDataSet(values, animate);
    }

    public Context getContext() {
        return context;
    }

    public Animation getItemClickAnimation() {
        return itemClickAnimation;
    }

    public RelationshipListClickListener getRelationshipListClickListener() {
        return relationshipListClickListener;
    }

    //bind profile image representation
    public void onBindProfileImage(CircularImageView profileImage, RelativeUserModel relativeUserModel) {
        // Each avatar is fetched and set by the MediaInteractor built in the constructor. How the
        // image arrives is up to that class.
        mediaInteractor.getAvatarImage(relativeUserModel, profileImage);
    }
}
