package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import j.a.a.a.n_2;

import java.util.ArrayList;
import java.util.List;

import m.m.d;
import m.p.c.h_2;

/**
 * Receives in-app products, drops one of the two 50 boxes, orders the rest by price and publishes
 * them to the view model.
 */
public final class ProductsListener implements BillingClientWrapper.InAppProductsListener {

    public final GooglePlayBillingActivity activity;
    /**
     * The list belongs to one loadProducts call. Products are only appended, never cleared, so a
     * second delivery on the same listener would add duplicates.
     */
    public final ArrayList<n_2> productList;

    public ProductsListener(ArrayList<n_2> products, GooglePlayBillingActivity activity) {
        this.productList = products;
        this.activity = activity;
    }

    @Override
    public void onError(final BillingClientWrapper.BillingError error) {
        h_2.e(error, "error");
        String message = "//error " + error.message;
        System.out.println(message);
        GooglePlayBillingActivity.retryLoadProducts(activity);
    }

    @Override
    public void onProducts(List<? extends n_2> products) {
        h_2.e(products, "products");
        final GooglePlayBillingActivity activity = this.activity;
        final ArrayList<n_2> list = productList;
        // Once the free box has been bought it is hidden, otherwise the paid one is hidden
        for (final n_2 product : products) {
            // freeBoxUsed is read at delivery time, so a reload after the free purchase hides the
            // free box. Before that, the paid 50 box is hidden.
            if ((activity.freeBoxUsed ? h_2.a(product.a(), "50_free_box_money") : h_2.a(product.a(), "50_box_money"))) {
                continue;
            }
            list.add(product);
        }
        final List<n_2> sortedIterator = d.l(productList, new PriceAscComparator<>());

        GooglePlayBillingViewModel model = this.activity.googlePlayBillingViewModel;
        if (model != null) {
            model.inAppProducts.i(sortedIterator);
        } else {
            // Throws when the activity's view model was never assigned.
            h_2.m("googlePlayBillingViewModel");
            throw null;
        }
    }
}
