/*
 * Rent history screen: a RecyclerView list filtered by HistoryStatusActivation, loaded in pages
 * and refreshed by swipe. selectFilter and swipe-to-refresh set HistoryRentViewModel.loadHistory
 * to true. loadHistoryOnChange turns that into startLoading from offset 0 and resets the flag,
 * while the scroll listener asks for the next page from the current item count. Results come back
 * through loadHistoryCompleted, which is diffed into the adapter, and historyRent, which replaces
 * the list outright. The adapter's data sits in static fields of HistoryRentHolder that this
 * activity writes. Any forciblyExit value clears AppConfig and SystemAuthorization and restarts at
 * the no-auth screen.
 */
package ru.galrinia.smsactivate.activity.historyActivity.rentHistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

import p.b.a.b.c.b.HistoryRentAdapter;
import p.b.a.b.c.b.HistoryRentHolder;
import p.b.a.b.c.b.HistoryRentViewModel;
import p.b.a.b.c.b.LoadHistoryCoroutine;
import p.b.a.h.AppConfig;
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization;
import p.b.a.j.HistoryDiffCallback;

import ru.calvevel.en.HistoryStatusActivation;
import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;

public final class HistoryRentActivity extends AppCompatActivity {
    /**
     * Set in onCreate and also stored in HistoryRentHolder.viewModelSMS for the list rows.
     */
    public HistoryRentViewModel viewModel;
    /**
     * True from construction and between onStart and onStop; new toasts are shown only while it
     * holds.
     */
    public boolean isStarted = true;
    /**
     * Holds the adapter's item count, not a position; the scroll listener passes it to
     * startLoading as the next page's offset.
     */
    public int lastItemPosition;
    /**
     * Current filter, passed to every startLoading call; only selectFilter changes it.
     */
    public HistoryStatusActivation activationStatus = HistoryStatusActivation.SUCCESSFUL;
    /**
     * Last toast shown, cancelled before the next one and in onPause.
     */
    public Toast toast;

    /**
     * Swipe refresh does not load directly; it sets the trigger that loadHistoryOnChange turns
     * into a reload from offset 0.
     */
    public static final void refresh(HistoryRentActivity this$0) {
        HistoryRentViewModel viewModel = this$0.viewModel;
        viewModel.loadHistory.setValue(true);
    }

    /**
     * Replaces the shared list and redraws every row, without a diff.
     */
    public static final void applyHistoryList(HistoryRentAdapter historyRentAdapter, List it) {
        HistoryRentHolder.selection = it;
        historyRentAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the flag first lets the scroll listener ask for another page. The diff must be
     * computed while HistoryRentHolder.selection still holds the old list, so the new list is
     * assigned only afterwards; the result is also kept in HistoryRentHolder.diffResult.
     */
    public static final void onHistoryLoaded(boolean[] $isLoading, HistoryRentActivity this$0, HistoryRentAdapter historyRentAdapter, List it) {
        $isLoading[0] = false;
        ((SwipeRefreshLayout)this$0.findViewById(R.id.swipeRefreshLayout_history_rent)).setRefreshing(false);
        DiffUtil.DiffResult calculateDiff = DiffUtil.calculateDiff(new HistoryDiffCallback(HistoryRentHolder.selection, it));
        HistoryRentHolder.diffResult = calculateDiff;
        calculateDiff.dispatchUpdatesTo(historyRentAdapter);
        HistoryRentHolder.selection = it;
        historyRentAdapter.notifyDataSetChanged();
    }

    public static final void showToastResource(HistoryRentActivity this$0, Integer it) {
        int textToast = it;
        // no toast has been shown yet the first time, so a failed cancel is only logged
        try {
            Toast toast = this$0.toast;
            toast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While stopped the previous toast is still cancelled, but nothing new is shown.
        if (this$0.isStarted) {
            Toast toast = Toast.makeText(this$0, this$0.getText(textToast), Toast.LENGTH_SHORT);
            this$0.toast = toast;
            toast.show();
        }
    }

    /**
     * Runs on any forciblyExit value, true or false. It clears AppConfig and the
     * SystemAuthorization store and opens SMSActivateNoAuthActivity with badKey set. It then
     * finishes this activity and, through finishAffinity, the activities below it in the task that
     * share its affinity.
     */
    public static final void logout(HistoryRentActivity this$0, Boolean it) {
        AppConfig.INSTANCE.clear();
        SystemAuthorization systemAuthorization = new SystemAuthorization();
        systemAuthorization.init(this$0);
        systemAuthorization.clear();

        Intent newActivity = new Intent(this$0, SMSActivateNoAuthActivity.class);
        newActivity.putExtra("badKey", true);
        ContextCompat.startActivity(this$0, newActivity, null);
        this$0.finish();
        this$0.getOnBackPressedDispatcher().onBackPressed();
        this$0.finishAffinity();
    }

    /**
     * Acts on true only. Resetting loadHistory to false right after the call makes it a one-shot
     * trigger, so an observer that attaches later sees false and does not reload.
     */
    public static final void loadHistoryOnChange(HistoryRentActivity this$0, Boolean it) {
        if (it) {
            HistoryRentViewModel viewModel = this$0.viewModel;
            viewModel.startLoading(0, true, this$0.activationStatus);
            HistoryRentViewModel viewModel2 = this$0.viewModel;
            viewModel2.loadHistory.setValue(false);
        }
    }

    /**
     * Highlights the chosen button, resets the other two, stores the matching status and always
     * asks for a reload. A view that matches none of the three leaves the status as it was but
     * still triggers the reload.
     */
    public final void selectFilter(LinearLayout view) {
        HistoryStatusActivation status;
        if (Objects.equals(view, ((LinearLayout) this.findViewById(R.id.button_successful_rent)))) {
            ((LinearLayout) this.findViewById(R.id.button_successful_rent)).setBackground(this.getDrawable(R.drawable.round_style_element_add_w_orange));
            ((LinearLayout) this.findViewById(R.id.button_canceled_rent)).setBackground(this.getDrawable(R.drawable.round_services_layout));
            ((LinearLayout) this.findViewById(R.id.button_all_rent)).setBackground(this.getDrawable(R.drawable.round_services_layout));
            status = HistoryStatusActivation.SUCCESSFUL;
            this.activationStatus = status;
        } else if (Objects.equals(view, ((LinearLayout) this.findViewById(R.id.button_canceled_rent)))) {
            ((LinearLayout) this.findViewById(R.id.button_successful_rent)).setBackground(this.getDrawable(R.drawable.round_services_layout));
            ((LinearLayout) this.findViewById(R.id.button_canceled_rent)).setBackground(this.getDrawable(R.drawable.round_style_element_add_w_orange));
            ((LinearLayout) this.findViewById(R.id.button_all_rent)).setBackground(this.getDrawable(R.drawable.round_services_layout));
            status = HistoryStatusActivation.NOT_SUCCESSFUL;
            this.activationStatus = status;
        } else if (Objects.equals(view, ((LinearLayout) this.findViewById(R.id.button_all_rent)))) {
            ((LinearLayout) this.findViewById(R.id.button_successful_rent)).setBackground(this.getDrawable(R.drawable.round_services_layout));
            ((LinearLayout) this.findViewById(R.id.button_canceled_rent)).setBackground(this.getDrawable(R.drawable.round_services_layout));
            ((LinearLayout) this.findViewById(R.id.button_all_rent)).setBackground(this.getDrawable(R.drawable.round_style_element_add_w_orange));
            status = HistoryStatusActivation.ALL;
            this.activationStatus = status;
        }
        HistoryRentViewModel model = this.viewModel;
        model.loadHistory.setValue(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_rent);

        ViewModel viewModelInstance = (new ViewModelProvider(this).get(HistoryRentViewModel.class));

        this.viewModel = (HistoryRentViewModel) viewModelInstance;
        // Started once per onCreate on a fresh IO-dispatcher scope that nothing here cancels or
        // waits on.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadHistoryCoroutine(this.viewModel, null));

        // Runs before the loadHistory observer at the end of onCreate is registered, so the first
        // load relies on that value still being true when the observer attaches.
        selectFilter(findViewById(R.id.button_successful_rent));

        ((SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout_history_rent)).setColorSchemeResources(R.color.colorPrimary);

        ((RecyclerView) this.findViewById(R.id.recyclerView_history_rent)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        HistoryRentAdapter historyRentAdapter = new HistoryRentAdapter(this);

        // Static field, so the rows reach the view model without going through the adapter; each
        // new onCreate replaces it.
        HistoryRentHolder.viewModelSMS = this.viewModel;
        ((RecyclerView)this.findViewById(R.id.recyclerView_history_rent)).setAdapter(historyRentAdapter);

        ((LinearLayout)this.findViewById(R.id.button_successful_rent)).setOnClickListener(v -> onSuccessfulClick(this, v));

        ((LinearLayout) this.findViewById(R.id.button_canceled_rent)).setOnClickListener(v -> onCanceledClick(this, v));

        ((LinearLayout) this.findViewById(R.id.button_all_rent)).setOnClickListener(v -> onAllClick(this, v));

        ((ImageView) this.findViewById(R.id.button_history_rent_back)).setOnClickListener(v -> onBackClick(this, v));

        // One-element array shared by the scroll listener and onHistoryLoaded: set when a page is
        // requested and cleared when it arrives, so repeated scroll events do not request the same
        // page twice.
        boolean[] isLoading = {false};

        ((RecyclerView) this.findViewById(R.id.recyclerView_history_rent)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                HistoryRentActivity.this.lastItemPosition = layoutManager.getItemCount();
                // load the next page once the last visible item is within 4 of the end
                boolean visibleThrasHold = (layoutManager.findLastVisibleItemPosition() + 4) >= HistoryRentActivity.this.lastItemPosition;

                if (!isLoading[0]) {
                    int currentCount = HistoryRentActivity.this.lastItemPosition;
                    HistoryRentViewModel viewModel;
                    // More than 4 items are required, so a short list never pages. Example: 20
                    // items with item 16 the last visible gives 16 + 4 = 20 >= 20, so the next
                    // page is requested from offset 20.
                    if (currentCount > 0 && visibleThrasHold && currentCount > 4) {
                        isLoading[0] = true;
                        viewModel = HistoryRentActivity.this.viewModel;
                        viewModel.startLoading( HistoryRentActivity.this.lastItemPosition,  false, HistoryRentActivity.this.activationStatus);
                    }
                }

            }
        });

        ((SwipeRefreshLayout)this.findViewById(R.id.swipeRefreshLayout_history_rent)).setOnRefreshListener(() -> refresh(this));

        HistoryRentViewModel viewModel = this.viewModel;
        // historyRent swaps the list without a diff; loadHistoryCompleted below also clears the
        // loading flag and the spinner.
        viewModel.historyRent.observe(this, l -> applyHistoryList(historyRentAdapter,  l));

        HistoryRentViewModel viewModel2 = this.viewModel;
        viewModel2.loadHistoryCompleted.observe(this, it -> onHistoryLoaded(isLoading, this, historyRentAdapter, it));

        HistoryRentViewModel viewModel3 = this.viewModel;
        viewModel3.toastImportantIntResource.observe(this, it -> showToastResource(this, it));

        HistoryRentViewModel viewModel4 = this.viewModel;
        viewModel4.forciblyExit.observe(this, it -> logout(this, it));

        HistoryRentViewModel viewModel5 = this.viewModel;
        viewModel5.loadHistory.observe(this, it -> loadHistoryOnChange(this, it));

    }

    /**
     * The three filter handlers ignore the clicked view and look their own button up again, so
     * selectFilter's identity check matches it.
     */
    public static final void onSuccessfulClick(HistoryRentActivity this$0, View it) {
        LinearLayout layout = (LinearLayout)this$0.findViewById(R.id.button_successful_rent);
        this$0.selectFilter(layout);
    }

    public static final void onCanceledClick(HistoryRentActivity this$0, View it) {
        LinearLayout layout = (LinearLayout)this$0.findViewById(R.id.button_canceled_rent);
        this$0.selectFilter(layout);
    }

    public static final void onAllClick(HistoryRentActivity this$0, View it) {
        LinearLayout layout = (LinearLayout)this$0.findViewById(R.id.button_all_rent);
        this$0.selectFilter(layout);
    }

    /**
     * Routes through the back dispatcher, then calls finish so the screen closes either way.
     */
    public static final void onBackClick(HistoryRentActivity this$0, View it) {
        this$0.getOnBackPressedDispatcher().onBackPressed();
        this$0.finish();
    }

    @Override
    public void onPause() {
        // The toast is cancelled before super.onPause; it is null until one has been shown, hence
        // the try block.
        try {
            Toast toast = this.toast;
            toast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        // Set before super.onStart so the flag is already true when lifecycle-bound observers
        // start receiving values.
        isStarted = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so no new toast is shown once the screen is no longer
        // visible.
        isStarted = false;
        super.onStop();
    }

}
