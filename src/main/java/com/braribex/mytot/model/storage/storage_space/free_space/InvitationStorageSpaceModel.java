/*
 * A free storage grant that also records the invited user. Its other fields and its type parsing
 * come from FreeStorageSpaceModel.
 */
package com.braribex.mytot.model.storage.storage_space.free_space;

import com.braribex.mytot.model.UserModel;

import java.io.Serializable;

public class InvitationStorageSpaceModel extends FreeStorageSpaceModel implements Serializable {
    private UserModel invitedUser;

    public UserModel getInvitedUser() {
        return invitedUser;
    }

    public void setInvitedUser(UserModel invitedUser) {
        this.invitedUser = invitedUser;
    }
}
