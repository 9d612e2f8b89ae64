/*
 * Binds each row to the static HistoryState.historyList rather than to a list of its own.
 * getItemCount and onBindViewHolder read that same shared list, so whoever replaces it must notify
 * the adapter. Taps are routed through HistoryState.viewModel, which must be set before the first
 * bind.
 */
package app.main.core.screen.history.activation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.core.database.entity.ActivationRecord;
import ru.galrinia.smsactivate.R;

/**
 * Rows of HistoryState.historyList. A tap on a row opens its sheet; a tap on its marker filters
 * the list by that marker.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    private final Context context;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_history_activation, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // position indexes the shared list directly, so the list must not change between a notify
        // and the binds that follow it.
        ActivationRecord record = HistoryState.historyList.get(position);
        holder.service.setText(record.serviceName);
        holder.number.setText(String.valueOf(record.phoneNumber));
        holder.date.setText(record.data);
        // Only status 1 counts as successful; any other value shows as canceled.
        holder.status.setText(record.status == 1 ? R.string.history_status_successful : R.string.history_status_canceled);
        holder.note.setText(record.noteUser);
        // Markers 1 to 3 have their own drawable; 0 or any other value shows the empty marker.
        holder.marker.setImageResource(record.markerId == 1 ? R.drawable.history_marker_1
                : record.markerId == 2 ? R.drawable.history_marker_2
                : record.markerId == 3 ? R.drawable.history_marker_3 : R.drawable.history_marker_none);
        // setValue is allowed here because click listeners run on the main thread. The sheet is
        // opened by whoever observes activationDetails.
        holder.itemView.setOnClickListener(view -> HistoryState.viewModel.activationDetails.setValue(record));
        // A tap on an unmarked row's marker passes 0, which always clears the filter.
        holder.marker.setOnClickListener(view -> HistoryState.viewModel.selectMarker(record.markerId));
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return HistoryState.historyList == null ? 0 : HistoryState.historyList.size();
    }

    /**
     * Looks the row's views up once per inflated row, so rebinding does no findViewById.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView service, number, date, status, note;
        final ImageView marker;

        Holder(View view) {
            super(view);
            service = view.findViewById(R.id.history_item_service);
            number = view.findViewById(R.id.history_item_number);
            date = view.findViewById(R.id.history_item_date);
            status = view.findViewById(R.id.history_item_status);
            note = view.findViewById(R.id.history_item_note);
            marker = view.findViewById(R.id.history_item_marker);
        }
    }
}
