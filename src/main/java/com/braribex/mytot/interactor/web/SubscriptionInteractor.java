/*
 * Reports Play Billing purchases to the backend. Each Purchase is copied into a
 * StorageSubscriptionOrderModel (SKU, order id, token and purchase time) and sent through the
 * inherited jsonRequest, with the reply parsed back into the same model. The Context fixed at
 * construction serves both the URL lookup and the request.
 */
package com.braribex.mytot.interactor.web;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.subscriptions.StorageSubscriptionOrderModel;

import org.joda.time.DateTime;

public class SubscriptionInteractor<T> extends Interactor {

    private Context context;

    public SubscriptionInteractor(Context context) {
        this.context = context;
    }

    public void purchaseStorageSubscription(Purchase purchase, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.purchase_storage_subscription_url));
        // getPurchaseTime is milliseconds since the epoch, and new DateTime wraps that instant in
        // the default time zone.
        StorageSubscriptionOrderModel orderModel = new StorageSubscriptionOrderModel(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken(), new DateTime(purchase.getPurchaseTime()));
        jsonRequest(context, url, orderModel, StorageSubscriptionOrderModel.class, listener);
    }

    public void checkStorageSubscription(Purchase purchase, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.check_storage_subscription_url));
        // Builds exactly the same order as purchaseStorageSubscription; only the endpoint differs.
        StorageSubscriptionOrderModel orderModel = new StorageSubscriptionOrderModel(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken(), new DateTime(purchase.getPurchaseTime()));
        jsonRequest(context, url, orderModel, StorageSubscriptionOrderModel.class, listener);
    }
}
