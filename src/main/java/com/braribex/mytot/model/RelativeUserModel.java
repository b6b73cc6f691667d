/*
 * Serializable view of a relationship between the current user and another user, wrapping that
 * user's UserModel and adding relation strings, an invitation token and request, accept and
 * two-way flags. It implements Profile so it can be shown like other profiles, with a display name
 * that falls back to the username, the user's avatar URL and a default avatar drawable. Relation
 * strings are stored raw and converted to FamilyRelationType on read.
 */
package com.braribex.mytot.model;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.Profile;

import java.io.Serializable;

public class RelativeUserModel implements Serializable, Profile {
    private UserModel user;
    private String invitationToken;
    private String familyRelation;
    private String userRelation;
    private Boolean requested;
    private Boolean accepted;
    private Boolean twoWayRelation;

    public RelativeUserModel() {
    }

    /**
     * Each username-based constructor creates a fresh UserModel holding only the username; the
     * relation fields a constructor does not take stay null.
     */
    public RelativeUserModel(String username) {
        this.user = new UserModel(username);
    }
    public RelativeUserModel(String username, String familyRelation) {
        this.user = new UserModel(username);
        this.familyRelation = familyRelation;
    }
    public RelativeUserModel(String username, String familyRelation, String userRelation) {
        this.user = new UserModel(username);
        this.familyRelation = familyRelation;
        this.userRelation = userRelation;
    }

    public RelativeUserModel(String language, String country, Integer appVersion, String appInstanceID) {
        this.user = new UserModel(language, country, appVersion, appInstanceID);
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /**
     * Unlike getUsername, this getter and the other user-backed getters do not check user, so they
     * throw NullPointerException when it was never set.
     */
    public int getId() {
        return user.getId();
    }

    public String getUsername() {
        if (user != null) return user.getUsername();
        return null;
    }

    public String getFullName() {
        return user.getFullName();
    }

    @Override
    public String getName() {
        // An empty full name falls back to the username. getFullName must not return null here,
        // since isEmpty is called on its result directly.
        String fullName = getFullName();
        if (!fullName.isEmpty())
            return fullName;
        else
            return user.getUsername();
    }

    @Override
    public String getAvatarUrl() {
        return user.getAvatarUrl();
    }

    public FamilyRelationType getFamilyRelation() {
        if (familyRelation != null)
            return FamilyRelationType.valueOf(familyRelation);
        else
            return null;
    }

    public FamilyRelationType getPartnerFamilyRelation() {
        if (familyRelation != null) {
            // Maps DAD to MOM and MOM to DAD, keeps OTHER and FRIEND as they are, and sends any
            // other constant to OTHER through the return after the switch. An unknown string makes
            // valueOf throw.
            switch (FamilyRelationType.valueOf(familyRelation)) {
                case DAD:
                    return FamilyRelationType.MOM;

                case MOM:
                    return FamilyRelationType.DAD;

                case OTHER:
                    return FamilyRelationType.OTHER;

                case FRIEND:
                    return FamilyRelationType.FRIEND;
            }
            return FamilyRelationType.OTHER;
        } else
            return null;
    }

    public void setFamilyRelation(String familyRelation) {
        this.familyRelation = familyRelation;
    }

    public String getUserRelation() {
        return userRelation;
    }

    public void setUserRelation(String userRelation) {
        this.userRelation = userRelation;
    }

    public Boolean getRequested() {
        return requested;
    }

    public void setRequested(Boolean requested) {
        this.requested = requested;
    }

    public boolean isRequest() {
        //если двухсторонняя связь не установлена и
        // currentUser(не ты) может только удалить связь,
        // но не создать ее
        if (getTwoWayRelation() == null
                || (getTwoWayRelation() != null
                && !getTwoWayRelation()
                && getRequested())) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public Boolean getTwoWayRelation() {
        return twoWayRelation;
    }

    public void setTwoWayRelation(Boolean twoWayRelation) {
        this.twoWayRelation = twoWayRelation;
    }

    public String getInvitationToken() {
        return invitationToken;
    }

    public void setInvitationToken(String invitationToken) {
        this.invitationToken = invitationToken;
    }

    @Override
    public int getDefaultProfile() {
        return R.drawable.default_avatar_user;
    }
}
