/*
 * Callbacks a host implements to react to a row tap, or to an edit or delete choice.
 */
package com.braribex.mytot.app.child_chooser.adapter;

import com.braribex.mytot.model.ChildModel;

public interface ChildChooserClickListener {
    void onChildClick(int position);
    void onEditChildProfileClick(ChildModel childModel);
    void onDeleteChildProfileClick(ChildModel childModel);
}
