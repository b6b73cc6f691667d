package com.braribex.mytot.interactor.web;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildChallengeModel;

import java.util.ArrayList;

/**
 * Interactor for the challenge of a child and the snapshots taken for it.
 */
public class ChildChallengeInteractor<T> extends Interactor {

    private Context context;

    public ChildChallengeInteractor(Context context) {
        this.context = context;
    }

    /**
     * Return the challenge of a child
     * @param childId the id of the child
     * @param listener the listener to notify when we have the response from the server
     */
    public void getChildChallengeByChild(Integer childId, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.get_child_challenge_by_child_url, childId));
        jsonRequest(context, url, null, ChildChallengeModel.class, listener);
    }

    /**
     * Return the snapshots of a challenge with the given ids
     * @param challengeId the id of the challenge
     * @param mediaIDs the ids of the snapshots to return
     * @param listener the listener to notify when we have the response from the server
     */
    public void getChildChallengeMediaList(Integer challengeId, ArrayList<Integer> mediaIDs, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.get_child_challenge_media_list_url));
        jsonRequest(context, url, new ChildChallengeModel(challengeId, mediaIDs), ChildChallengeModel.class, listener);
    }
}
