/*
 * Pager adapter that builds one page per GalleryMediaItem of a section list, inflating a video or
 * a zoomable photo layout by MediaStore media type. Each page is tagged with its position and
 * passed to the listener through onMediaViewReady, which the fragment uses to find pages and
 * attach its player. Photo taps call the listener's onMediaItemClick; video touches go to a
 * GestureDetector built on a VideoGestureListener that wraps the same listener.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.full_screen_view.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.helper.FullScreenMediaListener;
import com.braribex.mytot.app.moment_feed.helper.VideoGestureListener;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter.GalleryMediaItem;
import com.braribex.mytot.interactor.local.storage.LocalMediaInteractor;

import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.List;

public class GalleryFullScreenAdapter extends PagerAdapter {
    private List<ISectionable> mediaItems;

    private LayoutInflater inflater;
    private Context context;

    private MediaController mediaController;
    private FullScreenMediaListener fullScreenMediaListener;
    private LocalMediaInteractor localMediaInteractor;
    private final GestureDetector gestureDetector;

    /**
     * The listener is taken as Object and cast, so anything that is not a FullScreenMediaListener
     * fails here with ClassCastException.
     */
    public GalleryFullScreenAdapter(Context context, Object fullScreenMediaListener, List<ISectionable> mediaItems) {
        this.context = context;
        this.localMediaInteractor = new LocalMediaInteractor(context);

        inflater = LayoutInflater.from(context);
        this.fullScreenMediaListener = (FullScreenMediaListener) fullScreenMediaListener;
        this.mediaItems = mediaItems;
        this.mediaController = new MediaController(context);

        // One detector is shared by every video page because all of them report to the same
        // listener.
        this.gestureDetector =  new GestureDetector(context, new VideoGestureListener(this.fullScreenMediaListener));
    }

    public GalleryMediaItem getGalleryMediaItem(int position) {
        // Items are stored as ISectionable and cast on read, so the list must hold only
        // GalleryMediaItem instances.
        return (GalleryMediaItem) mediaItems.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;
        GalleryMediaItem mediaItem = getGalleryMediaItem(position);

        switch (mediaItem.getMediaType()) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                view = inflater.inflate(R.layout.item_full_screen_video, container, false);
                initVideoView(view);
                break;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                view = inflater.inflate(R.layout.item_full_screen_photo, container, false);
                initPhotoView(view, mediaItem.getUrl());
                break;
        }
        // The Integer position tag is how the fragment finds a page with findViewWithTag.
        view.setTag(position);
        container.addView(view, 0);
        // This is called after the view is in the container, so the listener can attach the player
        // to a live PlayerView.
        fullScreenMediaListener.onMediaViewReady(view,position);

        return view;
    }

    private void initPhotoView(View view, String url) {
        PhotoView photoView = view.findViewById(R.id.media);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenMediaListener.onMediaItemClick();
            }
        });

        localMediaInteractor.setImage(url, photoView);
    }

    private void initVideoView(View view) {
        PlayerView simpleExoPlayerView = view.findViewById(R.id.video);
        // The controller does not pop up by itself; the fragment shows or hides it to match its UI
        // flag.
        simpleExoPlayerView.setControllerAutoShow(false);
        simpleExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the PlayerView's own tap handling never
                // runs and the detector alone decides what a tap does.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as stale, so notifyDataSetChanged
        // rebuilds all of them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    /**
     * Nothing is saved or restored, so pages are always rebuilt from the item list.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
