/*
 * Base class for child rows. It keeps the ChildModel to show and its id, which is copied from the
 * model at construction, and the subclasses' equals uses that id to tell rows apart.
 */
package com.braribex.mytot.app.child_chooser.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.model.ChildModel;

import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IHeader;

public abstract class ChildChooserItem<VH extends RecyclerView.ViewHolder, H extends IHeader> extends AbstractSectionableItem<VH, H> {

    protected int id;
    protected ChildModel child;

    public ChildChooserItem(@Nullable H header, @NonNull ChildModel child) {
        super(header);
        this.header = header;
        this.id = child.getId();
        this.child = child;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ChildModel getChild() {
        return child;
    }

    /**
     * This setter does not refresh id, so a model with a different id leaves equality based on the
     * old id.
     */
    public void setChild(ChildModel child) {
        this.child = child;
    }
}
