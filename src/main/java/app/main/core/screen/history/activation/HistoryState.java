/*
 * Static fields that the history activity, the adapter and the sheet share. Being static, the
 * values outlive any one activity instance and are read on the main thread without locking.
 */
package app.main.core.screen.history.activation;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import app.main.core.database.entity.ActivationRecord;
import ru.calvevel.en.HistoryStatusActivation;

/**
 * What HistoryAdapter shows: the rows, the status filter they were loaded under, and the view
 * model that row taps go to. Written by HistoryActivationActivity.
 */
public final class HistoryState {
    public static HistoryViewModel viewModel;
    public static List<ActivationRecord> historyList = new ArrayList<>();
    public static HistoryStatusActivation statusActivation;
    public static DiffUtil.DiffResult diffResult;

    private HistoryState() {
    }
}
