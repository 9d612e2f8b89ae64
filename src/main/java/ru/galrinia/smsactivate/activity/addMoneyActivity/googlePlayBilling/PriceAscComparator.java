/*
 * Orders SkuDetails by getPriceAmountMicros, ascending, so a product at 49000000 micros sorts
 * before one at 99000000; ProductsListener sorts the in-app list with it.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import com.android.billingclient.api.SkuDetails;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class PriceAscComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t1) {
            return ComparisonsKt.compareValues(((SkuDetails) t).getPriceAmountMicros(), ((SkuDetails) t1).getPriceAmountMicros());
        }
    }
