/*
 * Receives the answer to a purchases query and hands each completed purchase to
 * GooglePlayBillingActivity.onPurchaseSuccess. Errors are only printed to standard output.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Purchases found after a failed purchase are sent on as if just bought. */
public final class RestoredPurchasesListener implements BillingClientWrapper.PurchasesListener {
    private final GooglePlayBillingActivity activity;

    public RestoredPurchasesListener(GooglePlayBillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only the PURCHASED state is forwarded, so pending purchases are skipped. An empty
            // list does nothing.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                activity.onPurchaseSuccess(purchase);
            }
        }
    }

    @Override
    public void onError(BillingClientWrapper.BillingError error) {
        System.out.println("//error " + error.message);
    }
}
