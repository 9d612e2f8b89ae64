/*
 * Wraps a single launchBillingFlow call in a Runnable, so the purchase screen can be handed on and
 * opened later. The activity, wrapper and product are fixed when the task is built and are used
 * unchanged when it runs.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

/** Opens Play's purchase flow for the product; the result reaches the wrapper's listener. */
public final class LaunchPurchaseFlowTask implements Runnable {
    private final Activity activity;
    private final BillingClientWrapper wrapper;
    private final SkuDetails product;

    public LaunchPurchaseFlowTask(Activity activity, BillingClientWrapper wrapper, SkuDetails product) {
        this.activity = activity;
        this.wrapper = wrapper;
        this.product = product;
    }

    @Override
    public void run() {
        // The flow params carry only the SkuDetails, and the BillingResult returned by
        // launchBillingFlow is ignored here.
        wrapper.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product).build());
    }
}
