/*
 * Packs a product-details query into a Runnable. The ids, type and callback are stored at
 * construction and turned into SkuDetailsParams only when run executes, against whatever
 * billingClient the wrapper holds at that moment.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/** Asks Play for the details of the given product ids of one type ("subs" or "inapp"). */
public final class QuerySkuDetailsTask implements Runnable {
    private final BillingClientWrapper wrapper;
    private final List<String> skus;
    private final String skuType;
    private final SkuDetailsResponseListener callback;

    public QuerySkuDetailsTask(BillingClientWrapper wrapper, List<String> skus, String skuType, SkuDetailsResponseListener callback) {
        this.wrapper = wrapper;
        this.skus = skus;
        this.skuType = skuType;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The skus field is the caller's list, not a copy, so changes made to it after
        // construction and before run become part of the query.
        wrapper.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(), callback);
    }
}
