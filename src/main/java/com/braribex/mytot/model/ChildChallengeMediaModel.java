package com.braribex.mytot.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One snapshot of a child challenge. The id is boxed, so it can be removed from a list of ids by
 * value. A processed snapshot can no longer be deleted.
 */
public class ChildChallengeMediaModel implements Serializable {
    private Integer id;
    private DateTime creationDate;
    private Boolean processed;

    public ChildChallengeMediaModel() {
    }

    public Integer getId() {
        return id;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public Boolean getProcessed() {
        return processed;
    }
}
