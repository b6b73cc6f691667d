package com.braribex.mytot.app.app_menu.relationships.creation;

import android.view.View;

/**
 * Called by a result row's send button. position is that row's adapter position.
 */
public interface JoinFamilyItemClickListener {
    void sendRequest(View v, int position);
}
