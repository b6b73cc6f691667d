/*
 * Holds one free storage grant: an id, a kind, a creation time and a size. The kind is stored as a
 * String and converted to FreeStorageSpaceType on each read. Its size feeds StorageSpaceModel's
 * free-space sum.
 */
package com.braribex.mytot.model.storage.storage_space.free_space;

import com.braribex.mytot.model.utils.FreeStorageSpaceType;

import java.io.Serializable;

import org.joda.time.DateTime;

public class FreeStorageSpaceModel implements Serializable {
    private Integer id;
    private String freeSpaceType;
    private DateTime creationDate;
    private Long storageSize;

    public FreeStorageSpaceModel() {
    }

    public FreeStorageSpaceModel(Integer id, String freeSpaceType, DateTime creationDate, Long storageSize) {
        this.id = id;
        this.freeSpaceType = freeSpaceType;
        this.creationDate = creationDate;
        this.storageSize = storageSize;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public FreeStorageSpaceType getFreeSpaceType() {
        // valueOf needs the exact constant name, such as "GIFT". Any other text throws
        // IllegalArgumentException, and a null type throws NullPointerException.
        return FreeStorageSpaceType.valueOf(this.freeSpaceType);
    }

    public void setFreeSpaceType(String freeSpaceType) {
        this.freeSpaceType = freeSpaceType;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public Long getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(Long storageSize) {
        this.storageSize = storageSize;
    }
}
