package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import j.a.a.a.n_2;
import j.d.a.b.f0.e;

import java.util.Comparator;

/**
 * Orders products by their "price_amount_micros" field; a missing field reads as 0.
 */
public final class PriceAscComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t1) {
            return e.E(((n_2) t).b.optLong("price_amount_micros"), ((n_2) t1).b.optLong("price_amount_micros"));
        }
    }
