package com.braribex.mytot.app.moment_feed.presenter.full_screen_view.comments.adapter;

import android.view.View;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.CommentModel;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One comment row in the list. Its identity is the comment id, copied from the model when the item
 * is built.
 */
public class CommentItem extends AbstractFlexibleItem<CommentItem.ViewHolder> {

    private int id;
    private CommentModel commentModel;

    public CommentItem(CommentModel commentModel) {
        this.commentModel = commentModel;
        // The id is captured once. setCommentModel does not change it, so equals keeps using this
        // value after the model is replaced.
        this.id = commentModel.getId();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CommentModel getCommentModel() {
        return commentModel;
    }

    public void setCommentModel(CommentModel commentModel) {
        this.commentModel = commentModel;
    }

    /**
     * Returns the layoutResId (same as in XML). This will be used to inflate the View at
     * {@link #createViewHolder(View, FlexibleAdapter)}.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.item_comment_full_light_theme;
    }

    /**
     * Return a custom ViewHolder that extends {@link FlexibleViewHolder}.
     */
    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Binds data from domain model to the ViewHolder.
     * @see #createViewHolder(View, FlexibleAdapter)
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {

        // The comment's creator must be non-null, or binding throws.
        holder.commentCreatorName.setText(commentModel.getCreator().getName());

        holder.commentText.setText(commentModel.getText());

        //Date and avatar are bound by the adapter.
        ((CommentAdapter) adapter).onBindCommentItem(holder, commentModel);

    }

    /**
     * Items are equal when they have the same comment id.
     */
    @Override
    public boolean equals(Object o) {

        // Only the id is compared, so two items for the same comment with different text count as
        // equal.
        return o instanceof CommentItem
                && id == ((CommentItem) o).id;
    }

    /**
     * Follows equals, so a new item for the same comment keeps the adapter's stable id.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "CommentNotificationItem[" + super.toString() + "]";
    }

    /**
     * Provide a reference to the views for each data item.
     */
    static final class ViewHolder extends FlexibleViewHolder {

        public CircularImageView commentCreatorAvatar;
        public TextView commentCreatorName;
        public TextView commentDate;
        public TextView commentText;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            commentCreatorAvatar = view.findViewById(R.id.creator_profile_image);
            commentCreatorName = view.findViewById(R.id.creator_name);
            commentDate = view.findViewById(R.id.comment_date);
            commentText = view.findViewById(R.id.comment_text);

            // Replaces any click listener the base holder set on the row, so tapping a row has no
            // effect.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

    }

}
