/*
 * Binds the static HistoryRentHolder.selection list to rent history rows, each showing the
 * service's stored name, the phone, the date and a two-way status. The adapter keeps no copy of
 * its own, so whatever changes selection must also notify this adapter, or the item count and the
 * bound positions disagree.
 */
package p.b.a.b.c.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.calvevel.response.api_rent.SMSActivateGetRentHistory;
import ru.galrinia.smsactivate.R;

/** Rows of HistoryRentHolder.selection. */
public final class HistoryRentAdapter extends RecyclerView.Adapter<HistoryRentAdapter.Holder> {
    private final Context context;

    public HistoryRentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given at construction, with attachToRoot false as RecyclerView
        // requires.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_history_rent, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SMSActivateGetRentHistory.Entry rent = HistoryRentHolder.selection.get(position);
        // Falls back to the raw service code when no stored name exists for it.
        holder.service.setText(HistoryRentHolder.serviceNames.getOrDefault(rent.getService(), rent.getService()));
        holder.number.setText(String.valueOf(rent.getPhone()));
        holder.date.setText(rent.getDate());
        // Only status 1 shows as successful; every other value, including unknown ones, shows as
        // canceled.
        holder.status.setText(rent.getStatus() == 1 ? R.string.history_status_successful : R.string.history_status_canceled);
    }

    @Override
    public int getItemCount() {
        // A null selection yields zero rows instead of a crash.
        return HistoryRentHolder.selection == null ? 0 : HistoryRentHolder.selection.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView service, number, date, status;

        Holder(View view) {
            super(view);
            service = view.findViewById(R.id.history_rent_item_service);
            number = view.findViewById(R.id.history_rent_item_number);
            date = view.findViewById(R.id.history_rent_item_date);
            status = view.findViewById(R.id.history_rent_item_status);
        }
    }
}
