/*
 * Shows how the user's storage is used, as a pie chart and text panels, and lists ways to get more
 * space: inviting a relative or buying a subscription plan. onCreateView fills every view once
 * from the StorageActivity's StorageModel; if that model is null, the layout stays as inflated.
 * Offer clicks come back through StorageOfferClickListener. Purchase clicks start a flow in
 * BillingManager, whose BillingUpdatesListener callbacks pass the resulting Purchase to
 * SubscriptionInteractor for the server. The BillingManager is created in onCreateView and
 * released in onDestroy.
 */
package com.braribex.mytot.app.app_menu.storage.storage_info;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;
import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.storage.StorageActivity;
import com.braribex.mytot.app.app_menu.storage.billing.BillingManager;
import com.braribex.mytot.app.app_menu.storage.billing.BillingUpdatesListener;
import com.braribex.mytot.app.app_menu.storage.storage_info.storage_offer_adapter.InviteRelativeStorageOfferItem;
import com.braribex.mytot.app.app_menu.storage.storage_info.storage_offer_adapter.StorageOfferAdapter;
import com.braribex.mytot.app.app_menu.storage.storage_info.storage_offer_adapter.StorageOfferClickListener;
import com.braribex.mytot.app.app_menu.storage.storage_info.storage_offer_adapter.SubscriptionPlanStorageOfferItem;
import com.braribex.mytot.custom_view.dialog.AppDialog;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.custom_view.dialog.relationship_chooser_dialog.RelationshipChooserDialog;
import com.braribex.mytot.custom_view.dialog.relationship_chooser_dialog.RelationshipDialogListener;
import com.braribex.mytot.helper.InvitationLinkGenerator;
import com.braribex.mytot.helper.StorageSpaceSizeConverter;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.interactor.web.SubscriptionInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.storage.StorageModel;
import com.braribex.mytot.model.storage.storage_space.paid_space.StorageSubscriptionPlanModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is its own listener twice: it passes itself to StorageOfferAdapter for offer clicks
 * and to BillingManager for billing results, so both paths end in the methods below.
 */
public class StorageInfoFragment extends Fragment implements StorageOfferClickListener,
        BillingUpdatesListener {

    /**
     * Root of the inflated layout. Every findViewById call in the init methods goes through it, so
     * it must be set before initStorageInfo runs.
     */
    private View view;

    private StorageActivity storageActivity;
    private PieChart storageChart;
    private RecyclerView storageOfferRecyclerView;
    private StorageOfferAdapter storageOfferAdapter;
    private StorageSpaceSizeConverter storageSpaceSizeConverter;
    private RelationshipInteractor relationshipInteractor;
    private SubscriptionInteractor subscriptionInteractor;
    private BillingManager billingManager;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_storage_info, container,
                false);
        // The host must be a StorageActivity, or this cast throws ClassCastException. The toolbar,
        // the StorageModel and navigation to the invitation log all come from it.
        storageActivity = (StorageActivity) getActivity();
        storageSpaceSizeConverter = new StorageSpaceSizeConverter(storageActivity);
        relationshipInteractor = new RelationshipInteractor();
        subscriptionInteractor = new SubscriptionInteractor(storageActivity);

        storageActivity.getToolbar().setTitle(R.string.storage_info_toolbar_title);

        // Created before the offer list is built, so a purchase click from the adapter always
        // finds a manager.
        billingManager = new BillingManager(storageActivity, this);

        // Runs only after view is assigned, because each init step looks up its widgets in it.
        initStorageInfo(storageActivity.getStorageModel());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the creation in onCreateView so the billing connection does not outlive the
        // fragment.
        billingManager.destroy();
    }

    private void initStorageInfo(StorageModel storageModel) {
        // With a null model nothing is filled. The chart, the panels and the offer adapter stay
        // uninitialised.
        if (storageModel != null) {
            long totalStorageSize = storageModel.getAllStorageSize();
            long currentPhotoStorageSize = storageModel.getCurrentPhotoStorageSize();
            long currentVideoStorageSize = storageModel.getCurrentVideoStorageSize();
            // Free space is the total minus both used sizes. Example: total 5000, photo 1200 and
            // video 800 give 3000 free.
            long freeStorageSize = totalStorageSize -
                    (currentPhotoStorageSize + currentVideoStorageSize);

            initStorageChart(currentPhotoStorageSize, currentVideoStorageSize, freeStorageSize);
            initStorageChartInfoPanel(totalStorageSize, currentPhotoStorageSize,
                    currentVideoStorageSize);

            initTotalStorageInfoPanel(storageModel, totalStorageSize);

            initStorageOfferPanel(storageModel);
        }
    }

    private void initStorageChart(long currentPhotoStorageSize, long currentVideoStorageSize,
                                  long freeStorageSize) {
        storageChart = view.findViewById(R.id.storage_chart);
        // Slices are drawn as shares of the sum of the entries. With values hidden, only their
        // proportions show.
        storageChart.setUsePercentValues(true);
        storageChart.getDescription().setEnabled(false);
        // Extra padding in the order left, top, right, bottom, so the chart keeps a margin inside
        // its view.
        storageChart.setExtraOffsets(35, 10, 35, 5);

        storageChart.setDragDecelerationFrictionCoef(0.95f);
        storageChart.setDrawCenterText(true);
        storageChart.setDrawHoleEnabled(false);
        storageChart.setHoleColor(Color.WHITE);
        storageChart.setTransparentCircleColor(Color.WHITE);
        storageChart.setTransparentCircleAlpha(110);
        storageChart.setHoleRadius(50);
        storageChart.setTransparentCircleRadius(53);
        // Puts the start of the first slice at the top of the circle. Slices then run clockwise:
        // photo, video, free.
        storageChart.setRotationAngle(-90);
        // Turns off rotation and tap highlighting, so the chart cannot be moved or selected.
        storageChart.setRotationEnabled(false);
        storageChart.setHighlightPerTapEnabled(false);
        storageChart.getLegend().setEnabled(false);

        storageChart.setEntryLabelColor(ContextCompat.getColor(getContext(),
                R.color.storage_chart_main_color));
        storageChart.setEntryLabelTextSize(14f);

        // set storage data
        setStorageData(currentPhotoStorageSize, currentVideoStorageSize, freeStorageSize);
    }

    private void setStorageData(long currentPhotoStorageSize, long currentVideoStorageSize,
                                long freeStorageSize) {
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> storageChartColors = new ArrayList<>();

        // Zero sizes are skipped so that no empty slice and gap is drawn. The color is added in
        // the same branch, which keeps the color list index-aligned with the entries. Example:
        // photo 0, video 800, free 3000 gives entries [800, 3000] with colors [video, free].
        if (currentPhotoStorageSize != 0) {
            pieEntries.add(new PieEntry(currentPhotoStorageSize));
            storageChartColors.add(ContextCompat.getColor(getContext(),
                    R.color.storage_chart_photo_color));
        }

        if (currentVideoStorageSize != 0) {
            pieEntries.add(new PieEntry(currentVideoStorageSize));
            storageChartColors.add(ContextCompat.getColor(getContext(),
                    R.color.storage_chart_video_color));
        }

        // The free slice is always added, even when it is zero, so the data set is never empty.
        pieEntries.add(new PieEntry(freeStorageSize));
        storageChartColors.add(ContextCompat.getColor(getContext(),
                R.color.storage_chart_free_color));

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.setDrawIcons(false);
        // Numbers are not drawn on the slices. The entries carry no labels, so the text panels
        // give the figures.
        pieDataSet.setDrawValues(false);

        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);

        pieDataSet.setColors(storageChartColors);

        PieData pieData = new PieData(pieDataSet);

        storageChart.setData(pieData);
        // Passing null clears any highlight before the redraw.
        storageChart.highlightValues(null);
        storageChart.invalidate();

        // Slices grow in along the Y axis over 1000 ms.
        storageChart.animateY(1000);
    }

    private void initStorageChartInfoPanel(long totalStorageSize, long currentPhotoStorageSize,
                                           long currentVideoStorageSize) {
        // The number pattern comes from a string resource, so it can change with the locale.
        DecimalFormat decimalFormat = new DecimalFormat(getString(R.string.storage_size_info_format));

        ((TextView) view.findViewById(R.id.total_storage_space_size_text))
                .setText(storageSpaceSizeConverter.convertSpaceSizeToString(totalStorageSize));

        // init photo size panel
        ((TextView) view.findViewById(R.id.photo_used_space_size_text))
                .setText(storageSpaceSizeConverter
                        .convertSpaceSizeToString(currentPhotoStorageSize));
        // A zero total gives 0 instead of dividing by zero. Example: 1200 of 5000 is 0.24 × 100 =
        // 24, formatted with the pattern above.
        float photoPercentValue = totalStorageSize != 0 ?
                ((float) currentPhotoStorageSize / (float) totalStorageSize) * 100 : 0;
        ((TextView) view.findViewById(R.id.photo_used_space_percent_text))
                .setText(decimalFormat.format(photoPercentValue) +
                        getString(R.string.storage_photo_percent_used_text));

        // init video size panel
        ((TextView) view.findViewById(R.id.video_used_space_size_text))
                .setText(storageSpaceSizeConverter
                        .convertSpaceSizeToString(currentVideoStorageSize));
        // The same guarded ratio as for photos, using the video size.
        float videoPercentValue = totalStorageSize != 0 ?
                ((float) currentVideoStorageSize / (float) totalStorageSize) * 100 : 0;
        ((TextView) view.findViewById(R.id.video_used_space_percent_text))
                .setText(decimalFormat.format(videoPercentValue) +
                        getString(R.string.storage_video_percent_used_text));
    }

    /**
     * Writes the header with the total size, then fills four panels for the user's and partner's
     * free and paid space. Each panel is hidden when its size is zero.
     */
    private void initTotalStorageInfoPanel(StorageModel storageModel, long allStorageSize) {
        ((TextView) view.findViewById(R.id.total_storage_text)).setText(storageSpaceSizeConverter
                .convertSpaceSizeToString(allStorageSize) + " " + getString(R.string.total_storage_text));

        //init user free storage panel
        initStorageInfoPanel(R.id.user_storage_free_space_info_panel, R.drawable.ic_storage_space_free_grey_30dp,
                R.string.user_free_storage_space_text, storageModel.getUserFreeStorageSize());

        //init partner free storage panel
        initStorageInfoPanel(R.id.partner_storage_free_space_info_panel, R.drawable.ic_storage_space_free_grey_30dp,
                R.string.partner_free_storage_space_text, storageModel.getPartnerFreeStorageSize());

        //init user paid storage panel
        initStorageInfoPanel(R.id.user_storage_paid_space_info_panel, R.drawable.ic_storage_space_paid_grey_30dp,
                R.string.user_paid_storage_space_text, storageModel.getUserPaidStorageSize());

        //init partner paid storage panel
        initStorageInfoPanel(R.id.partner_storage_paid_space_info_panel, R.drawable.ic_storage_space_paid_grey_30dp,
                R.string.partner_paid_storage_space_text, storageModel.getPartnerPaidStorageSize());
    }

    /**
     * The four panels share child ids, so each child is looked up inside its own panel and not in
     * the whole view. This keeps one panel's text from landing in another.
     */
    private void initStorageInfoPanel(@IdRes int infoPanelId, @DrawableRes int iconId,
                                      @StringRes int titleTextResId, long storageSize) {
        RelativeLayout infoPanel = view.findViewById(infoPanelId);

        // A zero size uses GONE rather than INVISIBLE, so the panel takes no space and the panels
        // below move up.
        if (storageSize != 0) {
            infoPanel.setVisibility(View.VISIBLE);

            ((ImageView) infoPanel.findViewById(R.id.storage_space_icon)).setImageResource(iconId);
            ((TextView) infoPanel.findViewById(R.id.storage_space_text))
                    .setText(getString(titleTextResId));
            ((TextView) infoPanel.findViewById(R.id.storage_size_text))
                    .setText(storageSpaceSizeConverter.convertSpaceSizeToString(storageSize));

        } else {
            infoPanel.setVisibility(View.GONE);
        }
    }

    private void initStorageOfferPanel(StorageModel storageModel) {
        storageOfferRecyclerView = view.findViewById(R.id.storage_offer_recycler_view);
        storageOfferRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        // Each offer layout type gets spacing of 10 left, 0 top, 10 right and 5 bottom.
        // withEdge(true) applies it at the list's outer edges too.
        storageOfferRecyclerView.addItemDecoration(new FlexibleItemDecoration(getActivity())
                .addItemViewType(R.layout.item_storage_offer_invite_relative, 10, 0, 10, 5)
                .addItemViewType(R.layout.item_storage_offer_subscription_plan, 10, 0, 10, 5)
                .withEdge(true));

        // No item animator, and a fixed size, because the list is built once and never changed
        // here.
        storageOfferRecyclerView.setItemAnimator(null);
        storageOfferRecyclerView.setHasFixedSize(true);

        // The user's current plan goes into the adapter. onPurchaseSubscriptionClick reads it back
        // later to choose between a new purchase and an upgrade.
        storageOfferAdapter = new StorageOfferAdapter(getStorageOfferItems(storageModel), this, getActivity(),
                storageModel.getUserStorageSpaceModel().getStorageSubscriptionPlanModel());
        storageOfferRecyclerView.setAdapter(storageOfferAdapter);
    }

    /**
     * The invite offer always comes first, then one item per plan in model order. An empty plan
     * list leaves only the invite item.
     */
    private List<AbstractFlexibleItem> getStorageOfferItems(StorageModel storageModel) {
        List<AbstractFlexibleItem> storageOfferItems = new ArrayList<>();

        storageOfferItems.add(new InviteRelativeStorageOfferItem(storageModel.getInvitationStorageSize()));

        for (StorageSubscriptionPlanModel storageSubscriptionPlanModel :
                storageModel.getStorageSubscriptionPlanModels()) {
            storageOfferItems.add(new SubscriptionPlanStorageOfferItem(storageSubscriptionPlanModel));
        }

        return storageOfferItems;
    }

    private void sendRelationshipInvitation(FamilyRelationType familyRelationType,
                                            UserRelationType userRelationType) {
        // The progress dialog is dismissed on both success and failure, so it cannot stay on
        // screen after the request ends. A screen left before the answer took it with its window.
        AppProgressDialog progressDialog = new AppProgressDialog(getActivity(),
                getString(R.string.generate_invitation_progress_dialog), false);
        progressDialog.show();

        relationshipInteractor.sendRelationshipInvitation(getActivity(), familyRelationType,
                userRelationType, new ResultObjectListener() {

                    @Override
                    public void onSuccess(Object result) {
                        // A screen left before the answer has no context to share the link from.
                        if (!isAdded()) return;
                        // Dismissed only while attached. If the screen was left, the dialog went
                        // with its window.
                        progressDialog.dismiss();

                        // The result is cast to RelativeUserModel. Its token is what
                        // InvitationLinkGenerator turns into the shared link.
                        String invitationToken = ((RelativeUserModel) result).getInvitationToken();

                        // A plain-text ACTION_SEND wrapped in a chooser, so the user picks which
                        // app sends the invitation text and link.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.share_invitation_link_text) + " " +
                                        InvitationLinkGenerator.generate(invitationToken));
                        startActivity(Intent.createChooser(intent,
                                getString(R.string.share_invitation_link_intent_title)));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // On failure the dialog closes and nothing else is shown.
                        progressDialog.dismiss();
                    }
                });
    }

    //Storage offer item listeners
    @Override
    public void onInviteRelativeClick() {
        // The relationship chooser opens only when showFillOutProfileDialog returns false, based
        // on the cached user data. Otherwise the user is left with the profile dialog.
        if (!AppDialog.showFillOutProfileDialog(storageActivity,
                storageActivity.getMyTotApp().getUserCacheData())) {
            RelationshipChooserDialog.show(getActivity(), R.string.choose_invitation_relationship_text,
                    new RelationshipDialogListener() {
                        @Override
                        public void onChoose(FamilyRelationType familyRelationType,
                                             UserRelationType userRelationType) {
                            // The chosen family and user relation types go straight into the
                            // invitation request.
                            sendRelationshipInvitation(familyRelationType, userRelationType);
                        }
                    });
        }
    }

    @Override
    public void onInvitationLogClick() {
        // Navigation is left to the host activity, which swaps in the invitation log screen.
        storageActivity.openStorageInvitationLogFragment();
    }

    @Override
    public void onPurchaseSubscriptionClick(StorageSubscriptionPlanModel
                                                    storageSubscriptionPlanModel) {
        // This is the plan given to the adapter when it was built, not one read again from the
        // server.
        StorageSubscriptionPlanModel userSubscriptionPlan =
                storageOfferAdapter.getUserStorageSubscriptionPlan();

        // A plan's name serves as its product id in the billing flow. With no current plan it is a
        // plain subscription purchase. Otherwise the current plan's name is passed as the one
        // being replaced.
        if (userSubscriptionPlan == null) {
            // without upgrade
            billingManager.initiatePurchaseFlow(storageSubscriptionPlanModel.getName(),
                    BillingClient.SkuType.SUBS);
        } else {
            // with upgrade
            billingManager.initiatePurchaseFlow(storageSubscriptionPlanModel.getName(),
                    new ArrayList<>(Arrays.asList(userSubscriptionPlan.getName())),
                    BillingClient.SkuType.SUBS);
        }
    }

    @Override
    public void onManageSubscriptionClick(StorageSubscriptionPlanModel
                                                  storageSubscriptionPlanModel) {
        // Opens the store's subscription management page through a VIEW intent, so the user
        // manages or cancels the plan outside the app. The clicked plan is not used.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        startActivity(intent);
    }


    //google play billing listener implementation
    @Override
    public void onBillingClientSetupFinished() {
    }

    @Override
    public void onBillingClientSetupError() {
        // The only setup callback that shows anything: a long toast with the billing error text.
        Toast.makeText(storageActivity, getString(R.string.billing_client_error_message),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onServiceUnavailable() {
    }

    @Override
    public void onSubscriptionAlreadyOwnedError() {
    }

    @Override
    public void onSubscriptionPurchaseError() {
    }

    @Override
    public void onInitiateSubscriptionPurchase(Purchase purchase) {
        // Hands the purchase to the server through checkStorageSubscription when a purchase flow
        // reports it.
        subscriptionInteractor.checkStorageSubscription(purchase, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(VolleyError error) {
            }
        });
    }

    @Override
    public void onSubscriptionPurchaseSuccess(Purchase purchase) {
        // After a billing success, the purchase is sent to the server. The success dialog shows
        // only once the server accepts it, so a server failure shows no dialog.
        subscriptionInteractor.purchaseStorageSubscription(purchase, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AppDialog.showNotificationDialog(storageActivity,
                        R.drawable.ic_circle_success_green_36dp,
                        R.string.subscription_purchased_dialog_title,
                        R.string.subscription_purchased_dialog_text);
            }

            @Override
            public void onFailure(VolleyError error) {
            }
        });
    }
}
