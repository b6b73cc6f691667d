/*
 * Holds a storage snapshot: stored photo, video and invitation sizes, the user's storage space, an
 * optional partner space and a list of subscription plans. The derived getters delegate to
 * StorageSpaceModel, where free size is the sum of free grants, paid size is the single plan's
 * size, and the full size is free plus paid. The user space must be set before any user getter or
 * getAllStorageSize runs, because those read it with no null check. A null partner space or
 * partner plan counts as 0.
 */
package com.braribex.mytot.model.storage;

import com.braribex.mytot.model.storage.storage_space.StorageSpaceModel;
import com.braribex.mytot.model.storage.storage_space.paid_space.StorageSubscriptionPlanModel;

import java.io.Serializable;
import java.util.ArrayList;

public class StorageModel implements Serializable {

    private Long currentPhotoStorageSize;
    private Long currentVideoStorageSize;
    private Long invitationStorageSize;
    private StorageSpaceModel userStorageSpaceModel;
    /**
     * May be null; every partner getter below and getAllStorageSize then treat the partner's part
     * as 0.
     */
    private StorageSpaceModel partnerStorageSpaceModel;
    private ArrayList<StorageSubscriptionPlanModel> storageSubscriptionPlanModels;

    public Long getCurrentPhotoStorageSize() {
        return currentPhotoStorageSize;
    }

    public void setCurrentPhotoStorageSize(Long currentPhotoStorageSize) {
        this.currentPhotoStorageSize = currentPhotoStorageSize;
    }

    public Long getCurrentVideoStorageSize() {
        return currentVideoStorageSize;
    }

    public void setCurrentVideoStorageSize(Long currentVideoStorageSize) {
        this.currentVideoStorageSize = currentVideoStorageSize;
    }

    public StorageSpaceModel getUserStorageSpaceModel() {
        return userStorageSpaceModel;
    }

    public void setUserStorageSpaceModel(StorageSpaceModel userStorageSpaceModel) {
        this.userStorageSpaceModel = userStorageSpaceModel;
    }

    public StorageSpaceModel getPartnerStorageSpaceModel() {
        return partnerStorageSpaceModel;
    }

    public void setPartnerStorageSpaceModel(StorageSpaceModel partnerStorageSpaceModel) {
        this.partnerStorageSpaceModel = partnerStorageSpaceModel;
    }

    public Long getInvitationStorageSize() {
        return invitationStorageSize;
    }

    public void setInvitationStorageSize(Long invitationStorageSize) {
        this.invitationStorageSize = invitationStorageSize;
    }

    public ArrayList<StorageSubscriptionPlanModel> getStorageSubscriptionPlanModels() {
        return storageSubscriptionPlanModels;
    }

    public void setStorageSubscriptionPlanModels(ArrayList<StorageSubscriptionPlanModel> storageSubscriptionPlanModels) {
        this.storageSubscriptionPlanModels = storageSubscriptionPlanModels;
    }

    public long getUserFreeStorageSize() {
        // Throws NullPointerException if no user space has been set, and also if that space's
        // grant list is null.
        return userStorageSpaceModel.getFreeStorageSize();
    }

    public long getPartnerFreeStorageSize() {
        if (this.partnerStorageSpaceModel != null) {
            return this.partnerStorageSpaceModel.getFreeStorageSize();
        }
        // No partner space means no partner free space, so 0 rather than an exception.
        return 0;
    }

    public long getUserPaidStorageSize() {
        // A user space with no plan has no paid part, so 0 is returned.
        StorageSubscriptionPlanModel storageSubscriptionPlanModel = this.userStorageSpaceModel.getStorageSubscriptionPlanModel();
        if (storageSubscriptionPlanModel != null) {
            return storageSubscriptionPlanModel.getStorageSize();
        }
        return 0;
    }

    public long getPartnerPaidStorageSize() {
        if (this.partnerStorageSpaceModel != null) {
            StorageSubscriptionPlanModel storageSubscriptionPlanModel = this.partnerStorageSpaceModel.getStorageSubscriptionPlanModel();
            if (storageSubscriptionPlanModel != null) {
                return storageSubscriptionPlanModel.getStorageSize();
            }
        }
        return 0;
    }

    public long getAllStorageSize() {
        // Sums user and partner totals, e.g. user grants 5 plus plan 10 gives 15, a partner with 2
        // in grants and no plan adds 2, so the result is 17.
        long userAllSize = this.userStorageSpaceModel.getAllStorageSize();
        if (this.partnerStorageSpaceModel != null) {
            userAllSize += this.partnerStorageSpaceModel.getAllStorageSize();
        }
        return userAllSize;
    }
}
