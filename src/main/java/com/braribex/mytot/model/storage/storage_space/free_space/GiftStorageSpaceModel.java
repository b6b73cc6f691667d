/*
 * A FreeStorageSpaceModel subtype that adds no fields or behavior.
 */
package com.braribex.mytot.model.storage.storage_space.free_space;

import java.io.Serializable;

public class GiftStorageSpaceModel extends FreeStorageSpaceModel implements Serializable {
}
