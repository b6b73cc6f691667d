/*
 * Holds the comment rows for the comments screen and finishes binding each one. CommentItem sets
 * the name and text itself, then calls onBindCommentItem, which formats the creation date and has
 * MediaInteractor load the creator's avatar into the row's image. Both helpers are built once per
 * adapter from the given context.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments.adapter;

import android.content.Context;

import com.braribex.mytot.helper.CommentDateConverter;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.CommentModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class CommentAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private Context context;
    private MediaInteractor mediaInteractor;
    private CommentDateConverter commentDateConverter;

    public CommentAdapter(List<AbstractFlexibleItem> items, Object listeners, Context context) {
        // The last argument turns on stable ids, which come from CommentItem's hashCode, that is,
        // the comment id.
        super(items, listeners, true);

        this.context = context;
        mediaInteractor = new MediaInteractor(context);
        commentDateConverter = new CommentDateConverter(context);
    }

    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The holder must come from a CommentItem whose view holds both the date and avatar views.
     */
    public void onBindCommentItem(final CommentItem.ViewHolder holder, final CommentModel commentModel) {

        holder.commentDate.setText(commentDateConverter
                .convertToString(commentModel.getCreationDate()));
        mediaInteractor.getAvatarImage(commentModel.getCreator(), holder.commentCreatorAvatar);
    }

}
