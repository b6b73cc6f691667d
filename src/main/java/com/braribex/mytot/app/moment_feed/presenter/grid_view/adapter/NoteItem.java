/*
 * Grid feed cell for a single text note under a child-age header, built on the shared media cell
 * holder. Binding sets the note text and then fills the comment count and privacy icon through
 * initMediaInfo. Items compare by note id, which is also the media id they report. Tapping the
 * text looks up the item at the current position and passes its note to the adapter's click
 * listener.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.media.NoteModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;
import java.util.Objects;

public class NoteItem extends MediaItem<NoteItem.ViewHolder, ChildAgeHeader> {

    private NoteModel noteModel;

    public NoteItem(NoteModel noteModel, ChildAgeHeader header) {
        super(header);
        this.noteModel = noteModel;
    }

    public NoteModel getNoteModel() {
        return noteModel;
    }

    public void setNoteModel(NoteModel noteModel) {
        this.noteModel = noteModel;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NoteItem) {
            NoteItem inItem = (NoteItem) obj;
            // Only the note id counts, so an item holding an edited note with the same id still
            // matches.
            return this.noteModel.getId() == inItem.getNoteModel().getId();
        }
        return false;
    }

    /**
     * Follows equals and is the adapter's stable id; the class keeps it apart from items of
     * other kinds whose id is the same number.
     */
    @Override
    public int hashCode() {
        return Objects.hash(NoteItem.class, noteModel.getId());
    }

    @Override
    public String toString() {
        return "NoteItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_moment_feed_note;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, ((GridMediaFeedAdapter) adapter));
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        holder.noteTextView.setText(noteModel.getNoteText());
        // The note is passed as a MediaModel, so the shared holder handles its comments and
        // privacy icon.
        holder.initMediaInfo(noteModel);
    }

    @Override
    public int getMediaId() {
        // Same id that equals and hashCode use.
        return noteModel.getId();
    }

    static final class ViewHolder extends MediaViewHolder {
        public TextView noteTextView;

        public ViewHolder(View view, GridMediaFeedAdapter adapter) {
            super(view, adapter);

            noteTextView = view.findViewById(R.id.note_text);

            noteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A cell tapped while the grid is being laid out again, or while it is leaving,
                    // has no position and no item: the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Fetched at tap time, so the click passes whichever note is at that position
                    // now, not the one first bound to this holder.
                    NoteItem noteItem = (NoteItem) adapter.getItem(getAdapterPosition());
                    onMediaClick(noteItem.getNoteModel());
                }
            });
        }
    }

}
