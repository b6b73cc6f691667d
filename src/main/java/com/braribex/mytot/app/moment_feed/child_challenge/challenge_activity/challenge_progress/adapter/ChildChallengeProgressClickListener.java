/*
 * Callbacks from the progress pages: the add page's upload button and a media page's snapshot tap.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_progress.adapter;

import com.braribex.mytot.model.ChildChallengeMediaModel;

public interface ChildChallengeProgressClickListener {

    void onUploadClick();
    void onSnapshotClick(ChildChallengeMediaModel childChallengeMediaModel);
}
