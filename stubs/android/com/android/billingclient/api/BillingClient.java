// Stand-in for Google Play Billing 4's BillingClient (com.android.billingclient:billing is not served here).
// Only the members the app calls. It knows no products and answers unpaid: with testProducts null
// (the default) there is no billing service and setup finishes BILLING_UNAVAILABLE; a purchase flow
// ends USER_CANCELED and the purchase query finds nothing. Only a test's own call sets the static
// hooks below. Results reach the listeners on the main thread, after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Test hook: the products Play knows (null: no billing service on this device). */
    public static List<SkuDetails> testProducts;
    /** Test hook: the paid purchase the next purchase flow delivers (then cleared). */
    public static Purchase testPurchase;
    /** Test hook: the purchases the account already owns. */
    public static List<Purchase> testOwnedPurchases = new ArrayList<>();

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = testProducts != null;
        BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE);
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        if (testProducts != null) {
            for (SkuDetails details : testProducts) {
                if (params.getSkusList().contains(details.getSku()) && params.getSkuType().equals(details.getType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase paid = testPurchase;
        testPurchase = null;
        if (paid != null) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(testOwnedPurchases);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
