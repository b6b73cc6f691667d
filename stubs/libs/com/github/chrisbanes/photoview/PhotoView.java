// Stand-in for the PhotoView library (com.github.chrisbanes.photoview), which is not served: only the members the app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for full-screen photos. The stand-in shows the image as a plain ImageView does,
 * without pinch zoom.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
