/*
 * List row for a child the user owns. Binding passes true, so the shared holder shows the settings
 * button and the photo, video and note counts. Its holder adds no views of its own, and only the
 * layout resource differs from the other-child row.
 */
package com.braribex.mytot.app.child_chooser.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braribex.mytot.R;
import com.braribex.mytot.model.ChildModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class OwnChildChooserItem extends ChildChooserItem<OwnChildChooserItem.ViewHolder, ChildChooserHeader> {

    public OwnChildChooserItem(@NonNull ChildModel childModel, @Nullable ChildChooserHeader header) {
        super(header, childModel);
    }

    @Override
    public OwnChildChooserItem.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new OwnChildChooserItem.ViewHolder(view, (ChildChooserAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, OwnChildChooserItem.ViewHolder holder, int position, List payloads) {
        // This is the only item type that binds with true, and the settings button's cast to
        // OwnChildChooserItem relies on that.
        holder.updateChildInfoPanel(child, true);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OwnChildChooserItem) {
            OwnChildChooserItem inItem = (OwnChildChooserItem) obj;
            // Rows match by child id only within this class, so the same child shown as an other
            // row is never equal to this one.
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "OwnChildChooserItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_child_chooser_own;
    }

    static final class ViewHolder extends ChildChooserViewHolder {

        public ViewHolder(View view, final ChildChooserAdapter adapter) {
            super(view, adapter);
        }

    }
}
