/*
 * Holds one person's storage as a list of free grants plus at most one subscription plan.
 * getFreeStorageSize sums the grant sizes, and getAllStorageSize adds the plan size to that sum.
 * StorageModel calls both methods for the user and the partner.
 */
package com.braribex.mytot.model.storage.storage_space;

import com.braribex.mytot.model.storage.storage_space.free_space.FreeStorageSpaceModel;
import com.braribex.mytot.model.storage.storage_space.paid_space.StorageSubscriptionPlanModel;

import java.io.Serializable;
import java.util.ArrayList;

public class StorageSpaceModel implements Serializable{
    private ArrayList<FreeStorageSpaceModel> freeStorageSpaceModels;
    private StorageSubscriptionPlanModel storageSubscriptionPlanModel;

    public ArrayList<FreeStorageSpaceModel> getFreeStorageSpaceModels() {
        return freeStorageSpaceModels;
    }

    public void setFreeStorageSpaceModels(ArrayList<FreeStorageSpaceModel> freeStorageSpaceModels) {
        this.freeStorageSpaceModels = freeStorageSpaceModels;
    }

    public StorageSubscriptionPlanModel getStorageSubscriptionPlanModel() {
        return storageSubscriptionPlanModel;
    }

    public void setStorageSubscriptionPlanModel(StorageSubscriptionPlanModel storageSubscriptionPlanModel) {
        this.storageSubscriptionPlanModel = storageSubscriptionPlanModel;
    }

    /**
     * The grant list must be set before this runs, because a null list throws
     * NullPointerException. An empty list gives 0, and a grant whose size is null throws when it
     * is unboxed.
     */
    public long getFreeStorageSize() {
        long freeStorageSize = 0L;
        for (FreeStorageSpaceModel freeStorageSpaceModel: this.freeStorageSpaceModels) {
            freeStorageSize += freeStorageSpaceModel.getStorageSize();
        }
        return freeStorageSize;
    }

    public long getAllStorageSize() {
        // Grants of 3 and 2 plus a plan of 10 give 15; with no plan the result stays 5.
        long allStorageSize = getFreeStorageSize();
        if (this.storageSubscriptionPlanModel != null) {
            allStorageSize += this.storageSubscriptionPlanModel.getStorageSize();
        }
        return allStorageSize;
    }
}
