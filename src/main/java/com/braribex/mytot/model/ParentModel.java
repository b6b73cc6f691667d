package com.braribex.mytot.model;

import java.io.Serializable;

/**
 * A parent of a child, as listed in the child's profile. No field of it is read yet.
 */
public class ParentModel implements Serializable {

    public ParentModel() {
    }
}
