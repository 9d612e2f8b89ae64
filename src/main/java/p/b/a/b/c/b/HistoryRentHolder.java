package p.b.a.b.c.b;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import ru.calvevel.response.api_rent.SMSActivateGetRentHistory;

/**
 * What HistoryRentAdapter shows, and the view model of the rent history screen. Written by
 * HistoryRentActivity.
 */
public final class HistoryRentHolder {
    public static List<SMSActivateGetRentHistory.Entry> selection = new ArrayList<>();
    public static DiffUtil.DiffResult diffResult;
    public static HistoryRentViewModel viewModelSMS;

    private HistoryRentHolder() {
    }
}
