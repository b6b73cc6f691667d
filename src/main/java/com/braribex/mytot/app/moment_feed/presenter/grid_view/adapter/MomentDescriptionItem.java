/*
 * Grid feed row that describes one moment under a child-age header: its date, an optional caption
 * and a settings button shown only in admin mode. Items compare equal by moment id, so two items
 * built for the same moment are one entry to the adapter. Binding takes the date formatter and the
 * admin flag from the GridMediaFeedAdapter. A tap on settings asks that adapter for the item at
 * the tapped position and opens its popup menu.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.MomentModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.Objects;

public class MomentDescriptionItem extends AbstractSectionableItem<MomentDescriptionItem.ViewHolder, ChildAgeHeader> {

    private MomentModel momentModel;

    public MomentDescriptionItem(MomentModel momentModel, ChildAgeHeader header) {
        super(header);
        this.momentModel = momentModel;
    }

    public MomentModel getMomentModel() {
        return momentModel;
    }

    public void setMomentModel(MomentModel momentModel) {
        this.momentModel = momentModel;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MomentDescriptionItem) {
            MomentDescriptionItem inItem = (MomentDescriptionItem) obj;
            // Only the moment id counts, so a changed caption or date in the model does not make
            // two items differ.
            return this.momentModel.getId() == inItem.momentModel.getId();
        }
        return false;
    }

    /**
     * Follows equals and is the adapter's stable id; the class keeps it apart from items of
     * other kinds whose id is the same number.
     */
    @Override
    public int hashCode() {
        return Objects.hash(MomentDescriptionItem.class, momentModel.getId());
    }

    @Override
    public String toString() {
        return "MomentItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_moment_feed_description;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // The item is meant only for a GridMediaFeedAdapter; any other adapter fails this cast.
        return new ViewHolder(view, ((GridMediaFeedAdapter) adapter));
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        holder.dateText.setText(((GridMediaFeedAdapter) adapter).getMomentDateConverter().convertToString(momentModel));

        String caption = momentModel.getCaption();
        // Null and empty captions both hide the whole panel, and GONE frees its space instead of
        // leaving a blank area.
        if (caption != null && !caption.isEmpty()) {
            holder.captionPanel.setVisibility(View.VISIBLE);
            holder.captionText.setText(caption);
        } else {
            holder.captionPanel.setVisibility(View.GONE);
        }

        // This is read again at every bind, so a change of admin mode shows on each row as it is
        // bound again.
        holder.settingsButton.setVisibility(((GridMediaFeedAdapter) adapter).isFeedInAdminMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the views found once per inflated layout, so binding does not look them up again.
     */
    static final class ViewHolder extends FlexibleViewHolder {
        private TextView dateText;
        private LinearLayout captionPanel;
        private TextView captionText;
        private Button settingsButton;

        public ViewHolder(View view, GridMediaFeedAdapter adapter) {
            super(view, adapter);

            dateText = view.findViewById(R.id.date);
            captionPanel = view.findViewById(R.id.caption_panel);
            captionText = view.findViewById(R.id.caption_text);
            settingsButton = view.findViewById(R.id.settings_btn);

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A cell tapped while the grid is being laid out again, or while it is leaving,
                    // has no position and no item: the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The item is read at click time rather than kept from binding, so the menu
                    // gets the moment now at that position.
                    adapter.showPopupMenu(view, (MomentDescriptionItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

}
