/*
 * Feeds a ViewPager with one add-snapshot page followed by one page per media model in the
 * challenge, so pager position n shows media index n - 1. Pages are built on demand in
 * instantiateItem and mirrored back to undo the pager's mirroring. Adding or deleting media
 * changes the shared model's list directly, then notifyDataSetChanged rebuilds all pages, since
 * getItemPosition reports every page as gone. Clicks are forwarded to the listener given at
 * construction, and the upload timer is cancelled on onStop or when page 0 is destroyed.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_progress.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.ChildChallengeMediaModel;
import com.braribex.mytot.model.ChildChallengeModel;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ChildChallengeProgressAdapter extends PagerAdapter {

    private Context context;
    private ChildChallengeModel childChallengeModel;
    private ChildChallengeProgressClickListener clickListener;

    private CountDownTimer mediaUploadTimer;
    private LayoutInflater inflater;
    private MediaInteractor mediaInteractor;
    private DateTimeFormatter dateTimeFormatter;

    /**
     * The listener arrives as Object and is cast, so passing anything that does not implement
     * ChildChallengeProgressClickListener throws ClassCastException.
     */
    public ChildChallengeProgressAdapter(Context context, ChildChallengeModel childChallengeModel, Object listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = (ChildChallengeProgressClickListener) listener;
        this.childChallengeModel = childChallengeModel;
        this.mediaInteractor = new MediaInteractor(context);
        // The date pattern comes from a string resource and is used for each media page's creation
        // date.
        this.dateTimeFormatter = DateTimeFormat.forPattern(context.getString(R.string.feed_media_date_format));
    }

    public ChildChallengeModel getChildChallengeModel() {
        return childChallengeModel;
    }

    public ChildChallengeMediaModel getChildChallengeMediaModel(int pos) {
        // Shifts a pager position to a media index, because page 0 is the add page.
        return childChallengeModel.getChildChallengeMediaModel(pos - 1);
    }

    public void addChildChallengeMediaModels(ArrayList<ChildChallengeMediaModel> childChallengeMediaModels) {
        // Mutates the same model object the caller passed in, so the fragment sees the new media
        // too.
        childChallengeModel.getChildChallengeMediaModels().addAll(childChallengeMediaModels);
        notifyDataSetChanged();
    }

    public void deleteChildChallengeMedia(ChildChallengeMediaModel childChallengeMediaModel) {
        childChallengeModel.deleteChildChallengeMediaModel(childChallengeMediaModel);
        notifyDataSetChanged();
    }

    public void onStop() {
        if (mediaUploadTimer != null) {
            mediaUploadTimer.cancel();
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);

        // The timer belongs to the add page, so it is stopped when that page leaves the pager.
        if (position == 0 && mediaUploadTimer != null) {
            mediaUploadTimer.cancel();
        }
    }

    @Override
    public int getCount() {
        // With 4 media the pager has 5 pages; a null media list still gives the single add page.
        return childChallengeModel.getChildChallengeMediaModels() != null ?
                1 + childChallengeModel.getChildChallengeMediaModels().size() : 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and re-create every page after notifyDataSetChanged, so additions
        // and deletions shift pages correctly.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its inflated view itself.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        return instantiateMediaItem(collection, position);
    }

    public Object instantiateMediaItem(ViewGroup collection, int position) {
        View layout;
        // Position 0 gets the add-snapshot layout, and any other position gets a media layout for
        // index position - 1.
        if (position != 0) {
            layout = inflater.inflate(R.layout.item_child_challenge_media, collection, false);
            initPhotoView(layout, childChallengeModel.getChildChallengeMediaModel(position - 1));

        } else {
            layout = inflater.inflate(R.layout.item_child_challenge_add_snapshot, collection, false);
            initSnapshotAddView(layout, childChallengeModel.getChildChallengeMediaModel(position));
        }
        // Counters the pager's 180-degree rotation so page content reads normally.
        layout.setRotationY(180);
        collection.addView(layout, 0);
        return layout;
    }

    private void initPhotoView(View layout, final ChildChallengeMediaModel childChallengeMediaModel) {
        ImageView snapshot = layout.findViewById(R.id.snapshot);
        snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onSnapshotClick(childChallengeMediaModel);
            }
        });

        TextView creationDateText = layout.findViewById(R.id.snapshot_creation_date);
        // A missing media model gets an error image and no date; otherwise the interactor loads
        // the image into the view from the challenge's media server.
        if (childChallengeMediaModel != null) {
            mediaInteractor.getChildChallengeMedia(
                    childChallengeModel.getMediaServerSite(), childChallengeMediaModel, snapshot);
            creationDateText.setText(dateTimeFormatter.print(childChallengeMediaModel.getCreationDate()));

        } else {
            snapshot.setImageResource(R.drawable.pandas_media_error);
        }
    }

    private void initSnapshotAddView(View layout, final ChildChallengeMediaModel childChallengeMediaModel) {
        final LinearLayout controlLayout = layout.findViewById(R.id.control_layout);
        Button addSnapshotBtn = layout.findViewById(R.id.add_snapshot_btn);
        addSnapshotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onUploadClick();
            }
        });

        final LinearLayout timerLayout = layout.findViewById(R.id.timer_layout);
        final TextView addSnapshotTimerText = layout.findViewById(R.id.add_snapshot_timer_txt);


        DateTime currentDate = new DateTime();
        // The controls are always shown and the timer always hidden when the page is built.
        controlLayout.setVisibility(View.VISIBLE);
        timerLayout.setVisibility(View.GONE);

        LinearLayout newResultLayout = layout.findViewById(R.id.new_result_layout);
        // The new-result banner appears only when the model's media count for a result is exactly
        // 1.
        if (childChallengeModel.getMediaCountForResult() == 1) {
            newResultLayout.setVisibility(View.VISIBLE);
        } else {
            newResultLayout.setVisibility(View.GONE);
        }
    }
}
