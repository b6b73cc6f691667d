package com.braribex.mytot.app.app_menu.storage.storage_invitation_log.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.storage.storage_space.free_space.InvitationStorageSpaceModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.Objects;

/**
 * One row of the invitation log: the invited user's avatar and name, plus the storage size from
 * the InvitationStorageSpaceModel.
 */
public class StorageInvitationLogItem extends AbstractFlexibleItem<StorageInvitationLogItem.ViewHolder> {

    private InvitationStorageSpaceModel invitationStorageSpaceModel;

    public StorageInvitationLogItem(InvitationStorageSpaceModel item) {
        this.invitationStorageSpaceModel = item;
    }

    /**
     * When an item is equals to another?
     *
     * @param o the other object
     * @return true if the items are equals, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Two rows are equal when their models have the same id. Other model fields are not
        // compared. This lets FlexibleAdapter match rows across updateDataSet calls.
        if (o instanceof StorageInvitationLogItem) {
            StorageInvitationLogItem inItem = (StorageInvitationLogItem) o;
            return Objects.equals(this.invitationStorageSpaceModel.getId(), inItem.invitationStorageSpaceModel.getId());
        }
        return false;
    }

    /**
     * The model's id, as equals compares, so equal items hash alike and keep their stable id.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(invitationStorageSpaceModel.getId());
    }

    /**
     * Populates the fields referenced in the ViewHolder to represent this item
     * on the screen, at the position determined by the adapter.
     *
     * @param adapter     The reference of the Adapter to which this item is attached
     * @param holder      The ViewHolder of this item to which to bind the data
     * @param position    The position of this item inside the Adapter
     * @param payloads    List of partial changes
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {

        // The model must hold a non-null invited user. The adapter must be a
        // StorageInvitationLogAdapter, because its interactor and converter are read through a
        // cast.
        UserModel invitedUser = invitationStorageSpaceModel.getInvitedUser();

        ((StorageInvitationLogAdapter) adapter).getMediaInteractor().getAvatarImage(invitedUser, holder.profileImage);
        holder.nameText.setText(invitedUser.getName());

        String storageSizeStr = ((StorageInvitationLogAdapter)adapter)
                .getStorageSpaceSizeConverter()
                .convertSpaceSizeToString(invitationStorageSpaceModel.getStorageSize());

        // A leading "+" marks the size as added. For example, a converted "1 GB" is shown as "+1
        // GB".
        holder.storageLogSizeText.setText("+" + storageSizeStr);
    }

    /**
     * Gets the layout resource for this item.
     *
     * @return layout resource
     */
    @Override
    public int getLayoutRes() {
        return R.layout.item_storage_invitation_log;
    }

    /**
     * Creates the ViewHolder for this item type.
     *
     * @param view        the inflated view for this viewType
     * @param adapter     the adapter instance
     * @return a ViewHolder of your custom type
     */
    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // This cast fails for any adapter that is not a StorageInvitationLogAdapter.
        return new ViewHolder(view, (StorageInvitationLogAdapter)adapter);
    }

    /**
     * Provides a basic ViewHolder for this item type.
     */
    static final class ViewHolder extends FlexibleViewHolder {

        public TextView storageLogSizeText;
        public TextView nameText;
        public ImageView profileImage;

        public ViewHolder(View view, StorageInvitationLogAdapter adapter) {
            super(view, adapter);

            // Each id must exist in item_storage_invitation_log. If one is missing, findViewById
            // returns null and binding will throw.
            profileImage = view.findViewById(R.id.profile_image);
            nameText = view.findViewById(R.id.name_text);
            storageLogSizeText = view.findViewById(R.id.storage_log_size_text);
        }
    }

    /**
     * For debug purpose, this will be visible when logEvents in FlexibleAdapter has flag ON.
     */
    @Override
    public String toString() {
        return "StorageInvitationLogItem[".concat(super.toString()).concat("]");
    }
}
