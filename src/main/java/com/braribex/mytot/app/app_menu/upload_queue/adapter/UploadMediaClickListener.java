/*
 * Receives upload queue button clicks, each given the row's adapter position.
 */
package com.braribex.mytot.app.app_menu.upload_queue.adapter;

public interface UploadMediaClickListener {
    void onRepeatUploadClick(int position);
    void onCancelUploadClick(int position);
}
