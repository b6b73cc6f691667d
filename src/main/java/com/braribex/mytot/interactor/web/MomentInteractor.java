package com.braribex.mytot.interactor.web;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.MomentListModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.utils.MomentType;

import org.joda.time.DateTime;

/**
 * Interactor class for all the actions involved in the Moments-related requests
 */

public class MomentInteractor<T> extends Interactor {

    private Context context;

    public MomentInteractor(Context context) {
        this.context = context;
    }

    /**
     * Create a moment with the specified parameters
     * @param momentType the moment type of the moment
     * @param caption the caption of the moment
     * @param childId the id of the child related to this moment
     * @param listener the listener to notify when we have the response from the server
     */
    public void createMoment(MomentType momentType, String caption, Integer childId, ResultObjectListener listener) {

        // Create, list and caption requests always use the release base url. Only deleteMoment
        // takes the child's media site.
        String baseUrl = context.getString(R.string.base_url_release);
        String createMomentUrl = context.getString(R.string.create_moment_url);
        String url = baseUrl.concat(createMomentUrl);

        // An empty caption is sent as null, not "". A null caption throws NullPointerException
        // here.
        String captionInput = caption.isEmpty() ? null : caption;

        // The enum constant's name is the wire value, so renaming a MomentType constant changes
        // what the server receives.
        MomentModel momentsModel = new MomentModel(momentType.name(), captionInput, childId);

        jsonRequest(context, url, momentsModel, MomentModel.class, listener);
    }

    /**
     * Return the list of moments corresponding to a particular child
     * @param childId the id of the child we want to query the moments
     * @param lastMomentCreationDateTime the creation date time of the last moment to be loaded in the moments list
     * @param numMomentsPage the number of moments per page we want to get
     * @param listener the listener to notify when we have the response from the server
     */
    public void getMomentListByChild(int childId, DateTime lastMomentCreationDateTime, int numMomentsPage, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getChildMomentsUrl = context.getString(R.string.get_child_moments_url);
        String url = baseUrl.concat(getChildMomentsUrl);

        MomentListModel momentListModel = new MomentListModel(childId, lastMomentCreationDateTime, numMomentsPage);

        jsonRequest(context, url, momentListModel, MomentListModel.class, listener);
    }

    /**
     * Return only the data (not media) of the list of moments corresponding to a particular child
     * @param childId the id of the child we want to query the moments
     * @param lastMomentCreationDateTime the creation date time of the last moment to be loaded in the moments list
     * @param numMomentsPage the number of moments per page we want to get
     * @param listener the listener to notify when we have the response from the server
     */
    public void getMomentsDataByChild(int childId, DateTime lastMomentCreationDateTime, int numMomentsPage, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        // Here childId goes into the url, so the body model is built without it.
        String getChildMomentsUrl = context.getString(R.string.get_moments_data_by_child_url, childId);
        String url = baseUrl.concat(getChildMomentsUrl);

        MomentListModel momentListModel = new MomentListModel(lastMomentCreationDateTime, numMomentsPage);

        jsonRequest(context, url, momentListModel, MomentListModel.class, listener);
    }

    /**
     * Return the list of new moments corresponding to a particular child
     * @param childId the id of the child we want to query the moments
     * @param lastMomentCreationDateTime the creation date time of the last moment received in the moments list
     * @param listener the listener to notify when we have the response from the server
     */
    public void getNewMomentListByChild(int childId, DateTime lastMomentCreationDateTime, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getChildNewMomentsUrl = context.getString(R.string.get_child_new_moments_url);
        String url = baseUrl.concat(getChildNewMomentsUrl);

        // No page size is given; the body holds only the child and the last received creation
        // time.
        MomentListModel momentListModel = new MomentListModel(childId, lastMomentCreationDateTime);

        jsonRequest(context, url, momentListModel, MomentListModel.class, listener);
    }

    /**
     * Edit the caption for a particular moment
     * @param momentId the id of the moment we want to change its caption
     * @param newCaption the caption we want to set up
     * @param listener the listener to notify when we have the response from the server
     */
    public void editCaption(int momentId, String newCaption, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getNewCaptionMomentUrl = context.getString(R.string.get_moment_caption_url);
        String url = baseUrl.concat(getNewCaptionMomentUrl);

        // The (int, String) overload sets the moment id and the new caption.
        MomentModel momentModel = new MomentModel(momentId, newCaption);

        jsonRequest(context, url, momentModel, MomentModel.class, listener);
    }

    /**
     * Delete a particular moment
     * @param mediaServerSite the media server site of the child
     * @param momentModel the moment model object to delete
     * @param listener the listener to notify when we have the response from the server
     */
    public void deleteMoment(String mediaServerSite, MomentModel momentModel, ResultObjectListener listener) {
        String deleteMomentUrl = context.getString(R.string.delete_moment_url, momentModel.getId());
        // The moment id is formatted into the path; the request has no body.
        String url = mediaServerSite.concat(deleteMomentUrl);

        simpleRequest(context, url, listener);
    }
}
