/*
 * DiffUtil callback for history rows. Rows are matched by activation id, and matched rows are
 * redrawn only when a shown field differs.
 */
package app.main.core.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import app.main.core.database.entity.ActivationRecord;

/** Compares two lists of history rows by activation id and shown content. */
public final class DiffUtilCallbackHistoryActivation extends DiffUtil.Callback {
    private final List<ActivationRecord> oldList;
    private final List<ActivationRecord> newList;

    public DiffUtilCallbackHistoryActivation(List<ActivationRecord> oldList, List<ActivationRecord> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so a first load diffs from zero rows.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the activation id alone, so a row whose id stays the same is moved or
        // rebound, not removed and inserted.
        return oldList.get(oldItemPosition).activationId == newList.get(newItemPosition).activationId;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ActivationRecord oldItem = oldList.get(oldItemPosition);
        ActivationRecord newItem = newList.get(newItemPosition);
        // Only marker, note and status are compared. A change in another field, such as sms or the
        // date, does not rebind the row.
        return oldItem.markerId == newItem.markerId
                && Objects.equals(oldItem.noteUser, newItem.noteUser)
                && oldItem.status == newItem.status;
    }
}
