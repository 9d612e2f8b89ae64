/*
 * Static fields shared by the rent history screen, its adapter and its view model. They outlive
 * any one screen, so values written by one screen instance are still there for the next.
 */
package p.b.a.b.c.b;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.calvevel.response.api_rent.SMSActivateGetRentHistory;

/**
 * What HistoryRentAdapter shows, and the view model of the rent history screen. Written by
 * HistoryRentActivity.
 */
public final class HistoryRentHolder {
    public static List<SMSActivateGetRentHistory.Entry> selection = new ArrayList<>();
    /** The services' stored names by code, written with each page the view model loads. */
    public static volatile Map<String, String> serviceNames = new HashMap<>();
    public static DiffUtil.DiffResult diffResult;
    public static HistoryRentViewModel viewModelSMS;

    private HistoryRentHolder() {
    }
}
