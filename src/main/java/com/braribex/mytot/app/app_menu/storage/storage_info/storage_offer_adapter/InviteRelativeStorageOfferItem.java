/*
 * Shows one offer row with the extra storage gained by inviting a relative, plus buttons to invite
 * someone or open the invitation log. The row's amount is formatted by the converter that
 * StorageOfferAdapter holds, and both buttons forward to that adapter's StorageOfferClickListener.
 * The item therefore only works inside a StorageOfferAdapter, and any other FlexibleAdapter fails
 * the casts with ClassCastException.
 */
package com.braribex.mytot.app.app_menu.storage.storage_info.storage_offer_adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braribex.mytot.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.Objects;

public class InviteRelativeStorageOfferItem extends AbstractFlexibleItem<InviteRelativeStorageOfferItem.ViewHolder> {

    private Long storageSize;

    public InviteRelativeStorageOfferItem(Long storageSize) {
        this.storageSize = storageSize;
    }

    public Long getStorageSize() {
        return storageSize;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, (StorageOfferAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, InviteRelativeStorageOfferItem.ViewHolder holder, int position, List payloads) {
        StorageOfferAdapter offerAdapter = (StorageOfferAdapter) adapter;
        // The size gets a plus sign in front to mark it as added storage: if the converter returns
        // X, the label reads +X.
        String storageSizeString = offerAdapter.getStorageSpaceSizeConverter().convertSpaceSizeToString(storageSize);
        holder.storageSizeText.setText("+" + storageSizeString);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof InviteRelativeStorageOfferItem) {
            InviteRelativeStorageOfferItem item = (InviteRelativeStorageOfferItem) o;
            // Objects.equals makes two items with a null size equal, and hashCode gives both of
            // them 0, so the two methods stay consistent.
            return Objects.equals(this.getStorageSize(), item.getStorageSize());
        }
        return false;
    }

    /**
     * The storage size, as equals compares, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(storageSize);
    }

    @Override
    public String toString() {
        return "InviteRelativeStorageOfferItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_storage_offer_invite_relative;
    }

    /**
     * Looks up the views once per inflated row, and binding only rewrites the size text.
     */
    static final class ViewHolder extends FlexibleViewHolder {
        public TextView storageSizeText;

        public ViewHolder(View view, StorageOfferAdapter adapter) {
            super(view, adapter);

            storageSizeText = view.findViewById(R.id.storage_size_text);

            Button inviteFriendBtn = view.findViewById(R.id.invite_friend_btn);
            // Invite and log taps carry no row data, so each listener is set once in the
            // constructor and stays correct when the holder is rebound to another item.
            inviteFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.getStorageOfferClickListener().onInviteRelativeClick();
                }
            });
            Button storageInfoLogBtn = view.findViewById(R.id.invitation_log_btn);
            storageInfoLogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.getStorageOfferClickListener().onInvitationLogClick();
                }
            });
        }
    }
}
