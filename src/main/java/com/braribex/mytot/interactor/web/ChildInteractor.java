package com.braribex.mytot.interactor.web;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildListModel;
import com.braribex.mytot.model.ChildModel;

/**
 * Interactor for creating, editing, listing and deleting the children of the user.
 */
public class ChildInteractor extends Interactor {

    /**
     * Create a child profile
     * @param context the context of the request
     * @param childModel the child to create (name, gender, birthday, relation of the user)
     * @param listener the listener to notify when we have the response from the server
     */
    public void createNewChild(Context context, ChildModel childModel, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.create_child_url));
        jsonRequest(context, url, childModel, ChildModel.class, listener);
    }

    /**
     * Edit the data of a child profile
     * @param context the context of the request
     * @param childModel the child with its id and the new name and birthday
     * @param listener the listener to notify when we have the response from the server
     */
    public void editChildData(Context context, ChildModel childModel, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.edit_child_url));
        jsonRequest(context, url, childModel, ChildModel.class, listener);
    }

    /**
     * Return the list of children the user can see
     * @param context the context of the request
     * @param listener the listener to notify when we have the response from the server
     */
    public void getUserChildren(Context context, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.get_user_children_url));
        jsonRequest(context, url, null, ChildListModel.class, listener);
    }

    /**
     * Delete a child profile
     * @param context the context of the request
     * @param childId the id of the child to delete
     * @param listener the listener to notify when we have the response from the server
     */
    public void deleteChild(Context context, Integer childId, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.delete_child_url, childId));
        simpleRequest(context, url, listener);
    }
}
