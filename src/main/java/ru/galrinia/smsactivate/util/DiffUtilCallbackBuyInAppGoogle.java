/*
 * Gives DiffUtil the rules for turning one product list into another. Rows match when their sku is
 * equal, and a matched row is rebound only when its title or price changed. A null list counts as
 * empty, so diffing from null inserts every row.
 */
package ru.galrinia.smsactivate.util;

import androidx.recyclerview.widget.DiffUtil;

import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Objects;

/** Compares two product lists by product id and shown title and price. */
public final class DiffUtilCallbackBuyInAppGoogle extends DiffUtil.Callback {
    private final List<SkuDetails> oldList;
    private final List<SkuDetails> newList;

    public DiffUtilCallbackBuyInAppGoogle(List<SkuDetails> oldList, List<SkuDetails> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Objects.equals tolerates a null sku on either side.
        return Objects.equals(oldList.get(oldItemPosition).getSku(), newList.get(newItemPosition).getSku());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SkuDetails oldItem = oldList.get(oldItemPosition);
        SkuDetails newItem = newList.get(newItemPosition);
        // Example: if the same sku comes back with a new price text, DiffUtil reports a change for
        // that row instead of a removal plus an insertion.
        return Objects.equals(oldItem.getTitle(), newItem.getTitle()) && Objects.equals(oldItem.getPrice(), newItem.getPrice());
    }
}
