/*
 * Callbacks fired by gallery rows: a thumbnail tap, and a selection toggle on an item or header.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter;

public interface GalleryClickListener {

    void onMediaClick(int position);

    void onMediaSelect(int position);

}
