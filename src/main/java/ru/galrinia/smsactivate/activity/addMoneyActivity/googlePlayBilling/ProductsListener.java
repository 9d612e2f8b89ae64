/*
 * Receives in-app product details for GooglePlayBillingActivity and drops whichever 50 product the
 * free-box state hides. It sorts the remaining products by price and publishes them to the view
 * model's inAppProducts. On error it prints the message and restarts the activity's whole product
 * load.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ProductsListener implements BillingClientWrapper.InAppProductsListener {

    public final GooglePlayBillingActivity activity;
    /**
     * Supplied fresh by each loadProducts call, so one load appends its products only once.
     */
    public final ArrayList<SkuDetails> productList;

    public ProductsListener(ArrayList<SkuDetails> products, GooglePlayBillingActivity activity) {
        this.productList = products;
        this.activity = activity;
    }

    @Override
    public void onError(final BillingClientWrapper.BillingError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        String message = "//error " + error.message;
        System.out.println(message);
        GooglePlayBillingActivity.retryLoadProducts(activity);
    }

    @Override
    public void onProducts(List<? extends SkuDetails> products) {
        Intrinsics.checkNotNullParameter(products, "products");
        final GooglePlayBillingActivity activity = this.activity;
        final ArrayList<SkuDetails> list = productList;
        // Once the free box has been bought it is hidden, otherwise the paid one is hidden
        for (final SkuDetails product : products) {
            // Example: with freeBoxUsed false, when both 50_free_box_money and 50_box_money
            // arrive, only 50_free_box_money is kept.
            if ((activity.freeBoxUsed ? Intrinsics.areEqual(product.getSku(), "50_free_box_money") : Intrinsics.areEqual(product.getSku(), "50_box_money"))) {
                continue;
            }
            list.add(product);
        }
        final List<SkuDetails> sortedIterator = CollectionsKt.sortedWith(productList, new PriceAscComparator<>());

        GooglePlayBillingViewModel model = this.activity.googlePlayBillingViewModel;
        if (model != null) {
            model.inAppProducts.setValue(sortedIterator);
        } else {
            // Throws the Kotlin lateinit error when the activity's view model has not been set
            // yet.
            Intrinsics.throwUninitializedPropertyAccessException("googlePlayBillingViewModel");
            throw null;
        }
    }
}
