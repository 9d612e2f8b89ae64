/*
 * Wraps the platform billing client so callers need not track connection state. execute runs a
 * task at once when connected; otherwise it queues the task and starts a single connection, and
 * onBillingSetupFinished drains the queue. Purchase updates go to the one PurchaseListener field.
 * The static helpers turn query callbacks into listener calls, and handleSubscriptionDetails
 * chains an in-app query after subscriptions succeed. Every failure becomes a BillingError built
 * from the BillingResult.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * One billing client for the app (a Koin single). Tasks run once the client is connected;
 * purchase results go to the listener the billing screen sets.
 */
public final class BillingClientWrapper implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Receives every purchase result; there is one listener at a time, replaced by assigning this
     * public field.
     */
    public PurchaseListener listener;
    public final BillingClient billingClient;
    /**
     * Tasks waiting for a connection, in arrival order; execute fills it and
     * onBillingSetupFinished drains it.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * True while a startConnection is outstanding, so several execute calls before setup start
     * only one connection.
     */
    private boolean connecting;

    public BillingClientWrapper(Context context) {
        // The builder registers this object as the purchases listener, so updates arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    /** Runs the task now when connected, otherwise after the (re)started connection is set up. */
    public void execute(Runnable task) {
        if (billingClient.isReady()) {
            task.run();
            return;
        }
        pendingTasks.add(task);
        // Three calls while disconnected queue three tasks but call startConnection once; all
        // three run when setup reports OK.
        if (!connecting) {
            connecting = true;
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        connecting = false;
        // The queue is copied and cleared before the tasks run, so a task that calls execute
        // cannot change the list being iterated.
        List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        // On any code other than OK the copied tasks are dropped without running and without a
        // callback; the next execute starts over.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only the flag is reset; queued tasks stay queued and run after the connection that the
        // next execute starts.
        connecting = false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null list, even with OK, is reported to onPurchaseError like any failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Purchases in any other state, such as pending, are skipped silently.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    listener.onPurchaseSuccess(purchase);
                }
            }
        } else {
            listener.onPurchaseError(new BillingError(billingResult));
        }
    }

    /** The subscriptions' answer: on success the in-app products are queried next. */
    public static void handleSubscriptionDetails(SubscriptionsListener subscriptionsListener, BillingClientWrapper wrapper, List<String> inAppSkus, InAppProductsListener inAppProductsListener, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            subscriptionsListener.onProducts(skuDetailsList);
            // The in-app query goes through execute, so it waits for a connection like any task,
            // and it starts only after subscriptions were delivered.
            wrapper.execute(new QuerySkuDetailsTask(wrapper, inAppSkus, "inapp", (result, details) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
                    inAppProductsListener.onProducts(details);
                } else {
                    inAppProductsListener.onError(new BillingError(result));
                }
            }));
        } else {
            subscriptionsListener.onError(new BillingError(billingResult));
        }
    }

    public static void handlePurchases(BillingClientWrapper wrapper, PurchasesListener purchasesListener, BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchasesListener.onPurchases(purchases);
        } else {
            purchasesListener.onError(new BillingError(billingResult));
        }
    }

    public interface PurchaseListener {
        void onPurchaseSuccess(Purchase purchase);

        void onPurchaseError(BillingError error);
    }

    public interface InAppProductsListener {
        void onError(BillingError error);

        void onProducts(List<? extends SkuDetails> products);
    }

    public interface SubscriptionsListener {
        void onError(BillingError error);

        void onProducts(List<? extends SkuDetails> products);
    }

    public interface PurchasesListener {
        void onPurchases(List<Purchase> purchases);

        void onError(BillingError error);
    }

    public static final class BillingError {
        public final String message;

        public BillingError(BillingResult billingResult) {
            // The message is the response code, a space and the debug message: code 5 with debug
            // text "x" gives "5 x".
            this.message = billingResult.getResponseCode() + " " + billingResult.getDebugMessage();
        }
    }
}
