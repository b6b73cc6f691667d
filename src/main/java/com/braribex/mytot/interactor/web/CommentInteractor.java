package com.braribex.mytot.interactor.web;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.CommentListModel;
import com.braribex.mytot.model.CommentModel;

/**
 * Interactor for reading and writing the comments of a media item.
 */
public class CommentInteractor extends Interactor {

    /**
     * Return a page of the comments of a media item
     * @param context the context of the request
     * @param commentListModel the media id, the server time of the first page and the start position
     * @param listener the listener to notify when we have the response from the server
     */
    public void getComments(Context context, CommentListModel commentListModel, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.get_comments_url));
        jsonRequest(context, url, commentListModel, CommentListModel.class, listener);
    }

    /**
     * Add a comment to a media item
     * @param context the context of the request
     * @param commentModel the media id and the text of the comment
     * @param listener the listener to notify when we have the response from the server
     */
    public void addComment(Context context, CommentModel commentModel, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.add_comment_url));
        jsonRequest(context, url, commentModel, CommentModel.class, listener);
    }
}
