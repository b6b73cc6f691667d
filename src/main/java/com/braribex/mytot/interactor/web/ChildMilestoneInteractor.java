package com.braribex.mytot.interactor.web;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildMilestoneListModel;
import com.braribex.mytot.model.MomentModel;

/**
 * Interactor for the milestones offered to and finished by the children of the user.
 */
public class ChildMilestoneInteractor<T> extends Interactor {

    private Context context;

    public ChildMilestoneInteractor(Context context) {
        this.context = context;
    }

    /**
     * Return the milestones of the children of the user
     * @param listener the listener to notify when we have the response from the server
     */
    public void getMilestonesByUser(ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.get_milestones_by_user_url));
        jsonRequest(context, url, null, ChildMilestoneListModel.class, listener);
    }

    /**
     * Create the moment that the media of a milestone are uploaded to
     * @param milestoneId the id of the milestone
     * @param listener the listener to notify when we have the response from the server
     */
    public void createMilestoneMoment(int milestoneId, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.create_milestone_moment_url, milestoneId));
        jsonRequest(context, url, null, MomentModel.class, listener);
    }

    /**
     * Decline an offered milestone
     * @param milestoneId the id of the milestone
     * @param listener the listener to notify when we have the response from the server
     */
    public void declineMilestone(int milestoneId, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.decline_milestone_url, milestoneId));
        simpleRequest(context, url, listener);
    }

    /**
     * Delete a finished milestone
     * @param milestoneId the id of the milestone
     * @param listener the listener to notify when we have the response from the server
     */
    public void deleteMilestone(int milestoneId, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.delete_milestone_url, milestoneId));
        simpleRequest(context, url, listener);
    }
}
