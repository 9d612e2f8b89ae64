/*
 * A bottom sheet that reads every detail from its argument Bundle and takes the SMS from the
 * shared HistoryState.historyList by activation id. Its three buttons each hand a freshly built
 * activation to HistoryState.viewModel and then close the sheet. Results come back later through
 * the view model's LiveData, not to the sheet.
 */
package app.main.core.screen.history.activation.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.main.core.database.entity.ActivationRecord;
import app.main.core.screen.history.activation.HistoryState;
import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.data.Data;

/**
 * Sheet of one past activation (the arguments HistoryActivationActivity puts in): its number, date,
 * note and SMS, with the note, call and reactivation steps.
 */
public final class ActivationSmsSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_activation_sms, container, false);
        Bundle args = requireArguments();
        // Read as an int to match ActivationRecord.activationId; a missing argument reads as 0.
        int activationId = args.getInt("id_activation");

        ((TextView) view.findViewById(R.id.sheet_history_service)).setText(args.getString("name_service"));
        ((TextView) view.findViewById(R.id.sheet_history_number)).setText(String.valueOf(args.getLong("number_phone")));
        ((TextView) view.findViewById(R.id.sheet_history_date)).setText(args.getString("data"));
        ((TextView) view.findViewById(R.id.sheet_history_note)).setText(args.getString("note_user"));

        String sms = null;
        // Scans the whole list without stopping, so if several rows share the id, the last one's
        // SMS wins; no match leaves sms null.
        for (ActivationRecord record : HistoryState.historyList) {
            if (record.activationId == activationId) {
                sms = record.sms;
            }
        }
        TextView smsView = view.findViewById(R.id.sheet_history_sms);
        // Null and empty SMS both show the no-SMS text.
        if (sms == null || sms.isEmpty()) {
            smsView.setText(R.string.history_no_sms);
        } else {
            smsView.setText(sms);
        }

        // Sets the value before dismissing; the view model, not the sheet, keeps it, so closing
        // loses nothing.
        view.findViewById(R.id.sheet_history_note_button).setOnClickListener(v -> {
            HistoryState.viewModel.markerInformation.setValue(activation());
            dismiss();
        });
        view.findViewById(R.id.sheet_history_call_button).setOnClickListener(v -> {
            // checkCall returns at once, and its dialog list or toast arrives later through
            // LiveData.
            HistoryState.viewModel.checkCall(activation());
            dismiss();
        });
        view.findViewById(R.id.sheet_history_reactivation_button).setOnClickListener(v -> {
            HistoryState.viewModel.checkReactivation(activation());
            dismiss();
        });
        return view;
    }

    /** The activation of the arguments, as the note, call and reactivation steps take it. */
    Data.ObjectMarkerNote activation() {
        Bundle args = requireArguments();
        int markerId = args.getInt("marker_id");
        // Marker 0 is passed as null (no marker); 2 stays 2. A missing string argument gives null
        // and a missing number gives 0.
        return new Data.ObjectMarkerNote(args.getInt("id_activation"), args.getString("data"), args.getString("name_service"),
                args.getString("id_service"), args.getInt("id_country"), args.getLong("number_phone"),
                args.getBoolean("is_forward_service"), markerId == 0 ? null : markerId, args.getString("note_user"));
    }
}
