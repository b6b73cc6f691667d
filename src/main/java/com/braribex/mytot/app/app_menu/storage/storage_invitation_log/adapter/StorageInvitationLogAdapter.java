/*
 * Keeps one MediaInteractor and one StorageSpaceSizeConverter, both built from the given Context,
 * for the storage invitation log list, and exposes them through getters. StorageInvitationLogItem
 * casts its adapter to this type when binding. It then loads the invited user's avatar and formats
 * the granted size with these shared helpers instead of creating its own for each row.
 */
package com.braribex.mytot.app.app_menu.storage.storage_invitation_log.adapter;

import android.content.Context;

import com.braribex.mytot.helper.StorageSpaceSizeConverter;
import com.braribex.mytot.interactor.web.MediaInteractor;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class StorageInvitationLogAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private Context context;
    private MediaInteractor mediaInteractor;
    private StorageSpaceSizeConverter storageSpaceSizeConverter;

    public StorageInvitationLogAdapter(List<AbstractFlexibleItem> items, Object listener, Context context) {
        // The true flag turns on stable ids, which come from each item's hashCode.
        super(items, listener, true);

        this.context = context;
        this.mediaInteractor = new MediaInteractor(context);
        this.storageSpaceSizeConverter = new StorageSpaceSizeConverter(context);
    }

    public MediaInteractor getMediaInteractor() {
        return mediaInteractor;
    }

    public StorageSpaceSizeConverter getStorageSpaceSizeConverter() {
        return storageSpaceSizeConverter;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

}
