package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import j.a.a.a.n_2;

import java.util.Comparator;

/**
 * Compares products by the length of the string each returns from b().
 */
public final class NameLengthComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t1) {
            return j.d.a.b.f0.e.E(((n_2) t).b().length(), ((n_2) t1).b().length());
        }
    }
