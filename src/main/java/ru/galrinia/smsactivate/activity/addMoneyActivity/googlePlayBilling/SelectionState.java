/*
 * Static holder shared between the billing screen and SelectionAdapter, so its fields live as long
 * as the process. selection starts as an empty list, so the adapter shows no rows before the first
 * write.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import androidx.recyclerview.widget.DiffUtil;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * What SelectionAdapter shows: the products and the view model a tap selects in. Written by
 * GooglePlayBillingActivity.
 */
public final class SelectionState {
    public static GooglePlayBillingViewModel viewModel;
    public static List<SkuDetails> selection = new ArrayList<>();
    public static DiffUtil.DiffResult diffResult;

    private SelectionState() {
    }
}
