package com.braribex.mytot.model.storage.storage_space.paid_space;

import java.io.Serializable;

/**
 * A storage subscription on offer. The name is the subscription's product id in the store, the
 * price is the text shown to the user, and the size is in bytes.
 */
public class StorageSubscriptionPlanModel implements Serializable {
    private int id;
    private String name;
    private String price;
    private Long storageSize;

    public StorageSubscriptionPlanModel() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public Long getStorageSize() {
        return storageSize;
    }
}
