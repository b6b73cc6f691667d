/*
 * Asks the user to invite a relative with a given relation. The picture and the text are both
 * chosen from the notification's user relation. The negative button records a refusal, and the
 * base class then closes the screen. The positive button instead requests an invitation from the
 * server while a progress dialog shows. On success it opens a share chooser with a link built from
 * the returned token. The positive path neither records a reaction nor closes the screen.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.InvitationLinkGenerator;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.notifications.app_to_user.InviteRelativeNotificationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class InviteRelativeNotificationActivity extends FullScreenNotificationActivity {

    private RelationshipInteractor relationshipInteractor;
    private InviteRelativeNotificationModel notificationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This interactor is built without a context, so the activity is passed on each call
        // instead.
        relationshipInteractor = new RelationshipInteractor();
        notificationModel = (InviteRelativeNotificationModel) getIntent()
                .getSerializableExtra("full_screen_notification_data_key");
        FamilyRelationType familyRelation = notificationModel.getFamilyRelation();
        UserRelationType userRelation = notificationModel.getUserRelation();

        initRelationImage(userRelation);
        initNotificationText(userRelation);
        initButtons(familyRelation, userRelation);
    }

    private void initRelationImage(UserRelationType userRelation) {
        ImageView imageView = findViewById(R.id.relation_image);
        // Any relation without a case below, such as a friend, keeps this default picture. A null
        // relation makes the switch throw.
        int urlResource = R.string.panda_friends_image_url;
        // The picture shows the relative as seen from the child. For example, FATHER gives the
        // grandfather picture and HUSBAND gives the father picture.
        switch (userRelation){
            case FATHER:
                urlResource = R.string.panda_grandfather_image_url;
                break;
            case MOTHER:
                urlResource = R.string.panda_grandmother_image_url;
                break;
            case BROTHER:
                urlResource = R.string.panda_uncle_image_url;
                break;
            case SISTER:
                urlResource = R.string.panda_aunt_image_url;
                break;
            case HUSBAND:
                urlResource = R.string.panda_father_image_url;
                break;
            case WIFE:
                urlResource = R.string.panda_mother_image_url;
                break;
        }
        getNotificationSystemImage(getString(urlResource), imageView);
    }

    private void initNotificationText(UserRelationType userRelation) {
        TextView textView = findViewById(R.id.notification_text);
        // The converter builds the sentence from the same relation, so the text and the picture
        // always refer to the same relative.
        textView.setText(appNotificationTextConverter.getInviteRelativeStr(userRelation));
    }

    private void initButtons(final FamilyRelationType familyRelation,
                             final UserRelationType userRelation) {
        Button negativeBtn = findViewById(R.id.negative_btn);
        Button positiveBtn = findViewById(R.id.positive_btn);

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending false also closes the screen, through the base class.
                updateUserNotificationReaction(notificationModel.getId(), false);
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the invitation is sent here. The screen stays open while the share chooser
                // is shown over it.
                sendRelationshipInvitation(familyRelation, userRelation);
            }
        });
    }

    private void sendRelationshipInvitation(final FamilyRelationType familyRelation,
                                            final UserRelationType userRelation){
        // The event label carries the family relation's enum name. A null familyRelation throws
        // here, before the dialog appears.
        AnalyticsHelper.sendEventToTracker(
                mTracker, trackerCategory, "Send invitation to " + familyRelation.name());
        final AppProgressDialog progressDialog = new AppProgressDialog(
                this, getString(R.string.generate_invitation_progress_dialog), false);
        progressDialog.show();
        relationshipInteractor.sendRelationshipInvitation(this, familyRelation, userRelation,
                new ResultObjectListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // The dialog is dismissed on both the success and the failure path, so it
                        // never outlives the request.
                        progressDialog.dismiss();
                        AnalyticsHelper.sendEventToTracker(
                                mTracker, trackerCategory, "Send invitation successful");
                        // The response must be a RelativeUserModel, and its token becomes part of
                        // the shared link.
                        String invitationToken = ((RelativeUserModel) response).getInvitationToken();

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The shared text is the resource sentence, one space, then the generated
                        // link.
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.share_invitation_link_text) + " " +
                                        InvitationLinkGenerator.generate(invitationToken));

                        // Using a chooser makes the user pick the sharing app each time instead of
                        // reusing a default.
                        startActivity(Intent.createChooser(sendIntent,
                                getString(R.string.share_invitation_link_intent_title)));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        AnalyticsHelper.sendEventToTracker(
                                mTracker, trackerCategory, "Send invitation fail");
                        // A failure only logs and removes the dialog. The screen stays open, so
                        // the positive button can be tapped again.
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_invite_relative;
    }
}
