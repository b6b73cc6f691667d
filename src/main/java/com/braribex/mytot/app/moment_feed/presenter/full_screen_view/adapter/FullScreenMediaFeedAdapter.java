/*
 * Supplies ViewPager pages for a list of MediaModel items, choosing a photo, video, note or error
 * layout per item. Photos load through MediaInteractor from the given server URL; video pages send
 * every touch to a GestureDetector whose VideoGestureListener reports to the presenter. Each page
 * is tagged with its position and announced through onMediaViewReady. Because getItemPosition
 * always returns POSITION_NONE, every notifyDataSetChanged destroys and rebuilds the live pages,
 * which is how removals and note edits become visible.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.helper.FullScreenMediaListener;
import com.braribex.mytot.app.moment_feed.helper.VideoGestureListener;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.media.NoteModel;

import java.util.ArrayList;

public class FullScreenMediaFeedAdapter extends PagerAdapter {

    private ArrayList<MediaModel> mediaModels;
    protected FullScreenMediaListener fullScreenMediaListener;
    private String mediaServerUrl;
    private final GestureDetector gestureDetector;
    protected MediaInteractor mediaInteractor;
    protected LayoutInflater inflater;
    protected Context context;

    /**
     * The presenter must implement FullScreenMediaListener or the cast throws ClassCastException;
     * the given list is stored as is, so later changes here also change the caller's list.
     */
    public FullScreenMediaFeedAdapter(ArrayList<MediaModel> mediaModels, String mediaServerUrl, Context context, Object presenter) {
        this.mediaModels = mediaModels;
        this.mediaServerUrl = mediaServerUrl;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fullScreenMediaListener = (FullScreenMediaListener) presenter;
        this.mediaInteractor = new MediaInteractor(context);
        this.gestureDetector = new GestureDetector(context, new VideoGestureListener(fullScreenMediaListener));
    }

    public ArrayList<MediaModel> getMediaList() {
        return mediaModels;
    }

    /**
     * Matches by id and returns the first hit; when nothing matches the result is 0, the same as
     * the first item.
     */
    public int getMediaPosition(MediaModel media) {
        int pos = 0;
        for (int i = 0; i < mediaModels.size(); i++) {
            if (media.getId().equals(mediaModels.get(i).getId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Neither add method calls notifyDataSetChanged, so the caller must before the pager next lays
     * out, as PagerAdapter expects a changed count to be announced.
     */
    public void addMedia(MediaModel mediaModel) {
        mediaModels.add(mediaModel);
    }

    public void addMediaList(ArrayList<MediaModel> mediaList) {
        mediaModels.addAll(mediaList);
    }

    /**
     * No pager state is kept: saveState returns null and restoreState ignores what it gets, so
     * pages are rebuilt from the list after recreation.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * The position must be in range; the notify then rebuilds every page because of POSITION_NONE.
     */
    public void removeMedia(int position) {
        this.mediaModels.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces the first item with the same id; items with no match are left unchanged, and no
     * refresh is triggered here.
     */
    public void updateMediaWithComments(MediaModel mediaModel) {
        for (int i = 0; i < mediaModels.size(); i++) {
            if (mediaModels.get(i).getId().equals(mediaModel.getId())) {
                mediaModels.set(i, mediaModel);
                break;
            }
        }
    }

    public void updateMediaData(int position, MediaModel media) {
        mediaModels.set(position, media);
    }

    //EDIT NOTE LOGIC
    public void updateNoteText(NoteModel note) {
        for (MediaModel media : mediaModels) {
            if (media.getId().equals(note.getId())) {
                notifyDataSetChanged();
                break;
            }
        }
    }
    //EDIT NOTE LOGIC

    public MediaModel getMedia(int position) {
        return mediaModels.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateMediaItem(container, position, getMedia(position));
    }

    /**
     * A null media gets the error page and a short access-error toast; types outside PHOTO, VIDEO
     * and NOTE fall back to the photo layout.
     */
    public Object instantiateMediaItem(ViewGroup container, int position, MediaModel media) {
        View parentView;
        if (media != null) {
            switch (media.getMediaType()) {
                case PHOTO:
                    parentView = inflater.inflate(R.layout.item_full_screen_photo, container, false);
                    initPhotoView(parentView, media);

                    break;
                case VIDEO:
                    parentView = inflater.inflate(R.layout.item_full_screen_video, container, false);
                    // Video pages only get touch handling here; the view is then passed to
                    // onMediaViewReady like every other page.
                    initVideoView(parentView);

                    break;
                case NOTE:
                    parentView = inflater.inflate(R.layout.item_full_screen_note, container, false);
                    initNoteView(parentView, (NoteModel) media);

                    break;
                default:
                    parentView = inflater.inflate(R.layout.item_full_screen_photo, container, false);
                    initPhotoView(parentView, media);

                    break;
            }
        } else {
            parentView = inflater.inflate(R.layout.item_full_screen_media_error, container, false);
            Toast.makeText(context, R.string.family_access_error, Toast.LENGTH_SHORT).show();
        }

        // The position tag lets page views be matched back to their list index.
        parentView.setTag(position);
        container.addView(parentView, 0);
        fullScreenMediaListener.onMediaViewReady(parentView, position);
        return parentView;
    }

    protected void initPhotoView(View parentView, MediaModel media) {
        PhotoView imageView = parentView.findViewById(R.id.media);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenMediaListener.onMediaItemClick();
            }
        });
        mediaInteractor.getPhoto(mediaServerUrl, media.getId(), imageView);
    }

    protected void initVideoView(View parentView) {
        PlayerView videoView = parentView.findViewById(R.id.video);
        // Stops the player's controls from showing by themselves.
        videoView.setControllerAutoShow(false);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes to the gesture detector and is consumed, so the player view
                // never handles touches directly.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    protected void initNoteView(View parentView, NoteModel media) {
        TextView textView = parentView.findViewById(R.id.note_text);
        textView.setText(media.getNoteText());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenMediaListener.onMediaItemClick();
            }
        });
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaModels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateMediaItem returns the page view itself as the key, so a plain equality check
        // matches them.
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated on each notifyDataSetChanged instead of trying to keep
        // existing ones.
        return POSITION_NONE;
    }
}
