package com.braribex.mytot.model.subscriptions;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Holds one storage subscription purchase: the subscription name, order id, purchase token and
 * purchase time. The only constructor takes all four values, and each can be replaced later
 * through its setter.
 */
public class StorageSubscriptionOrderModel implements Serializable {
    private String subscriptionName;
    private String orderID;
    private String purchaseToken;
    private DateTime purchaseTime;

    /**
     * There is no no-arg constructor, so every instance is built with all four values, though
     * nulls are accepted as given.
     */
    public StorageSubscriptionOrderModel(String subscriptionName, String orderID, String purchaseToken, DateTime purchaseTime) {
        this.subscriptionName = subscriptionName;
        this.orderID = orderID;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public DateTime getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(DateTime purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
