package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;

/**
 * Compares products by the length of the string each returns from getTitle().
 */
public final class NameLengthComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t1) {
            return kotlin.comparisons.ComparisonsKt.compareValues(((SkuDetails) t).getTitle().length(), ((SkuDetails) t1).getTitle().length());
        }
    }
