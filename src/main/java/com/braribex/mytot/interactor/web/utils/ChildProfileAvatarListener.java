/*
 * Callback for an avatar image load: the decoded bitmap, or the exception together with a fallback
 * drawable.
 */
package com.braribex.mytot.interactor.web.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ChildProfileAvatarListener {

    void onDownload(Bitmap bitmap);

    void onLoadFailed(Exception e, Drawable errorDrawable);
}
