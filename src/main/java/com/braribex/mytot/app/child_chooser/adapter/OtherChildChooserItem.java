/*
 * List row for a child the user does not own. Binding passes false, so the shared holder hides the
 * settings button and the media count panel. The row uses its own layout and a holder subclass
 * that also looks up two parent avatar views and a parents name view.
 */
package com.braribex.mytot.app.child_chooser.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braribex.mytot.R;
import com.braribex.mytot.model.ChildModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class OtherChildChooserItem extends ChildChooserItem<OtherChildChooserItem.ViewHolder, ChildChooserHeader> {

    public OtherChildChooserItem(@NonNull ChildModel childModel, @Nullable ChildChooserHeader header) {
        super(header, childModel);
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // This assumes the item sits in a ChildChooserAdapter; in any other FlexibleAdapter the
        // cast throws.
        return new ViewHolder(view, (ChildChooserAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        // Each bind redraws the name, birthday, age and avatar from the current child field.
        holder.updateChildInfoPanel(child, false);
    }

    @Override
    public boolean equals(Object obj) {
        // Only another OtherChildChooserItem can match, so an own item and an other item with the
        // same id stay distinct.
        if (obj instanceof OtherChildChooserItem) {
            OtherChildChooserItem inItem = (OtherChildChooserItem) obj;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "OtherChildChooserItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_child_chooser_other;
    }

    static final class ViewHolder extends ChildChooserViewHolder {

        public ImageView firstParentAvatar;
        public ImageView secondParentAvatar;

        public TextView parentsName;

        public ViewHolder(View view, final ChildChooserAdapter adapter) {
            super(view, adapter);

            firstParentAvatar = view.findViewById(R.id.first_parent_avatar);
            secondParentAvatar = view.findViewById(R.id.second_parent_avatar);

            parentsName = view.findViewById(R.id.parents_name);
        }

    }
}
