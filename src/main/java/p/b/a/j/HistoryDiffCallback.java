/*
 * Feeds DiffUtil two snapshots of rent history rows. Rows match by id, and a matched row counts as
 * unchanged only when both its status and its sms are equal. A null list counts as empty for the
 * sizes.
 */
package p.b.a.j;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import ru.calvevel.response.api_rent.SMSActivateGetRentHistory;

/** Compares two lists of rent history rows by rent id and shown content. */
public final class HistoryDiffCallback extends DiffUtil.Callback {
    private final List<SMSActivateGetRentHistory.Entry> oldList;
    private final List<SMSActivateGetRentHistory.Entry> newList;

    public HistoryDiffCallback(List<SMSActivateGetRentHistory.Entry> oldList, List<SMSActivateGetRentHistory.Entry> newList) {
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
        // Never reached for a null list, whose size is reported as 0.
        return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SMSActivateGetRentHistory.Entry oldItem = oldList.get(oldItemPosition);
        SMSActivateGetRentHistory.Entry newItem = newList.get(newItemPosition);
        // Objects.equals treats two null sms values as equal. Date and phone are not compared, so
        // a change to them alone does not rebind the row.
        return oldItem.getStatus() == newItem.getStatus() && Objects.equals(oldItem.getSms(), newItem.getSms());
    }
}
