/*
 * Holds one queryPurchasesAsync request as a Runnable. Nothing is sent until run is called, and
 * the answer goes straight to the supplied callback rather than through this class.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import com.android.billingclient.api.PurchasesResponseListener;

/** Asks Play for the purchases the account owns of one type. */
public final class QueryPurchasesTask implements Runnable {
    private final BillingClientWrapper wrapper;
    private final String skuType;
    private final PurchasesResponseListener callback;

    public QueryPurchasesTask(BillingClientWrapper wrapper, String skuType, PurchasesResponseListener callback) {
        this.wrapper = wrapper;
        this.skuType = skuType;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The call is asynchronous: run returns at once, and the callback receives the result and
        // purchase list later.
        wrapper.billingClient.queryPurchasesAsync(skuType, callback);
    }
}
