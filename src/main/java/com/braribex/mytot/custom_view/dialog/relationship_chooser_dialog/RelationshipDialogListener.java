/*
 * Callback for RelationshipChooserDialog, which always delivers both relation types together as
 * one matched pair.
 */
package com.braribex.mytot.custom_view.dialog.relationship_chooser_dialog;

import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;

public interface RelationshipDialogListener {
    void onChoose(FamilyRelationType familyRelationType, UserRelationType userRelationType);
}
