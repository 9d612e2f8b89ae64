/*
 * Shows the user's activation history as a paged list, filtered by status (successful, canceled or
 * all) and, under the successful filter only, by a marker color. onCreate wires the views and
 * subscribes to the HistoryViewModel's LiveData fields. Each observer either puts a new list into
 * the static HistoryState and refreshes the adapter, or opens a dialog or bottom sheet and then
 * sets its LiveData back to null so the event is not delivered twice. Filter buttons, swipe
 * refresh and saved notes all reload by setting reloadHistory to true; scrolling near the end
 * requests further pages. Network actions (loading, calling a number, reactivation, notes,
 * navigation) run as coroutine jobs on the IO dispatcher.
 */
package ru.galrinia.smsactivate.activity.historyActivity.activationHistory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.Dispatchers;

import app.main.core.screen.history.activation.NoteTextWatcher;
import app.main.core.screen.history.activation.NumberSelectListener;
import app.main.core.screen.history.activation.HistoryAdapter;
import app.main.core.screen.history.activation.HistoryState;
import app.main.core.screen.history.activation.AddNoteJob;
import app.main.core.screen.history.activation.CallNumberJob;
import app.main.core.screen.history.activation.ReactivationJob;
import app.main.core.screen.history.activation.LoadHistoryJob;
import app.main.core.screen.history.activation.HistoryViewModel;
import app.main.core.screen.history.activation.sheet.ActivationSmsSheet;
import app.main.core.database.entity.ActivationRecord;
import p.b.a.h.AppConfig;
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization;
import app.main.core.util.DiffUtilCallbackHistoryActivation;

import ru.calvevel.en.HistoryStatusActivation;
import ru.calvevel.en.MarkerTypeColor;
import ru.calvevel.response.SMSActivateExtraActivation;
import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import ru.galrinia.smsactivate.data.Data;

public final class HistoryActivationActivity extends AppCompatActivity {
    /**
     * Item count read on every scroll event; it is passed as the offset of the next page request.
     */
    public int totalItemCount;
    /**
     * Set by onStart and cleared by onStop; the toast helpers only show a toast while it is true.
     */
    public boolean isVisible = true;
    /**
     * Marker color sent with each loadHistory call; selectStatusFilter sets it to
     * pendingMarkerColor under the successful filter and to null otherwise.
     */
    public MarkerTypeColor selectedMarkerColor;
    /**
     * Last color received through markerColorId, with null meaning no color filter. It is kept
     * across filter switches, so returning to the successful filter restores it.
     */
    public MarkerTypeColor pendingMarkerColor;
    /**
     * Status sent with each loadHistory call; updateHistoryList also copies it into
     * HistoryState.statusActivation.
     */
    public HistoryStatusActivation statusFilter = HistoryStatusActivation.SUCCESSFUL;
    public HistoryViewModel viewModel;
    /**
     * Dialogs are kept in fields so the click handlers of their buttons can cancel them.
     */
    public AlertDialog alertDialogReactivation, alertDialogAddUserNote, alertDialogCallNumber;
    /**
     * Starts as an instance that is never shown, so its isAdded check in showActivationSheet is
     * false until a real sheet replaces it.
     */
    public ActivationSmsSheet bottomSheetDialog = new ActivationSmsSheet();
    /**
     * Most recent toast, so a new message or onPause can cancel it; it is null until the first
     * toast, and the cancel calls catch the resulting exception.
     */
    public Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_activation);

        // The ViewModel is scoped to this activity and outlives configuration changes, which is
        // why its LiveData values are reset once consumed.
        viewModel = (HistoryViewModel) new ViewModelProvider(this).get(HistoryViewModel.class);

        // The first load runs in a standalone scope on the IO dispatcher, independent of this
        // activity's lifecycle.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadHistoryJob(viewModel, null));

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout_history_activate);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        RecyclerView recyclerView = findViewById(R.id.recyclerView_history_activate);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter sits in a Ref holder so the static observer helpers can reach it through a
        // parameter.
        final Ref.ObjectRef<HistoryAdapter> historyAdapter = new Ref.ObjectRef<>();
        historyAdapter.element = new HistoryAdapter(this);

        HistoryViewModel  viewModelLocal = viewModel;
        // Publishes the ViewModel through the shared static HistoryState, next to the list and
        // diff result that the observers also store there.
        HistoryState.viewModel = viewModelLocal;

        recyclerView.setAdapter(historyAdapter.element);

        LinearLayout buttonSuccessful =  findViewById(R.id.button_successful);
        // Selecting the successful filter sets reloadHistory to true before its observer exists;
        // LiveData delivers that value once the observer below becomes active, which triggers the
        // first filtered load.
        selectStatusFilter(buttonSuccessful);


        findViewById(R.id.button_successful).setOnClickListener(view -> onSuccessfulClicked(this, view));

        findViewById(R.id.button_canceled).setOnClickListener(view -> onCanceledClicked(this, view));

        findViewById(R.id.button_all).setOnClickListener(view -> onAllClicked(this, view));

        ImageView btnBack = findViewById(R.id.button_history_back);
        btnBack.setOnClickListener(view -> onBackClicked(this, view));

        // Guards against overlapping page requests: set when a page is requested and cleared in
        // updateHistoryList when the page arrives.
        final Ref.BooleanRef isLoading = new Ref.BooleanRef();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                totalItemCount = layoutManager.getItemCount();
                // request the next page once the last visible item is close to the end of the list
                int scrollUsFromEnd = layoutManager.findLastVisibleItemPosition() + 4;
                boolean isScrllUnFromEnd = scrollUsFromEnd >= totalItemCount;

                // Worked case: with 20 items and item 16 the last visible, 16 + 4 = 20 >= 20, so
                // the page at offset 20 is requested. Lists of four or fewer items never page, and
                // isLoading blocks repeat requests while one is pending.
                if (!isLoading.element && totalItemCount > 0 && isScrllUnFromEnd && totalItemCount > 4) {
                    isLoading.element = true;
                    // Appends from the current count with the second argument false; reloads from
                    // reloadHistoryOnRefresh pass offset 0 and true.
                    viewModel.loadHistory(totalItemCount, false, selectedMarkerColor, statusFilter);
                }
            }
        });


        // Pull to refresh goes through reloadHistory, the same path as the filter buttons.
        swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh(this));


        viewModel.markerColorId.observe(this, integer -> updateStatusColor(this, integer));

        // A new historyList replaces the list outright, while historyListUpdate below is applied
        // as a diff.
        viewModel.historyList.observe(this, listActivation -> setHistoryList(historyAdapter, listActivation));

        viewModel.historyListUpdate.observe(this, listActivation -> updateHistoryList(isLoading, this, historyAdapter, listActivation));

        viewModel.toastTextId.observe(this, textId -> showToast(this, textId));

        viewModel.toastText.observe(this, toast -> showToastText(this, toast));

        viewModel.badKey.observe(this, badKey -> logoutAndRedirect(this, badKey));

        // The dialog observers below all receive null after their dialog opens, because each
        // helper clears its own LiveData; the null checks in the helpers skip that second
        // delivery.
        viewModel.activationDetails.observe(this, dataActivation -> showActivationSheet(this, dataActivation));

        viewModel.callNumberList.observe(this, listNumber -> showCallPhoneDialog(this, listNumber));

        viewModel.reactivationList.observe(this, listReactivation-> showReactivationDialog(this, listReactivation));

        viewModel.markerInformation.observe(this, markerInformation -> showAddMarkerDialog(this, markerInformation));

        viewModel.reloadHistory.observe(this, reloadRequest -> reloadHistoryOnRefresh(this, reloadRequest));

        viewModel.reactivationSuccess.observe(this, activation -> showReactivationSuccessDialog(this, activation));
    }

    /**
     * Passes the back event to the dispatcher and then finishes explicitly.
     */
    public static final void onBackClicked(HistoryActivationActivity activity, View view) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.finish();
    }

    public static final void onAllClicked(HistoryActivationActivity activity, View view) {
        // The button is looked up again by id so that selectStatusFilter's comparison with
        // findViewById matches it.
        LinearLayout btn = activity.findViewById(R.id.button_all);

        activity.selectStatusFilter(btn);
    }

    public static final void onCanceledClicked(HistoryActivationActivity activity, View view) {
        LinearLayout btn = activity.findViewById(R.id.button_canceled);

        activity.selectStatusFilter(btn);
    }

    public static final void onSuccessfulClicked(HistoryActivationActivity activity, View view) {
        LinearLayout btn = activity.findViewById(R.id.button_successful);

        activity.selectStatusFilter(btn);
    }

    public static final void setHistoryList(Ref.ObjectRef historyAdapter, List listActivation) {
        // A null list throws here, before the shared list or adapter is touched.
        Objects.requireNonNull(listActivation);

        // A full replacement with no diff: the shared list is swapped and the whole adapter is
        // redrawn.
        HistoryState.historyList = listActivation;
        ((HistoryAdapter) historyAdapter.element).notifyDataSetChanged();
    }

    public static final void updateHistoryList(Ref.BooleanRef isLoading, HistoryActivationActivity activity, Ref.ObjectRef historyAdapter, List listActivation) {
        // Clears the paging guard so the scroll listener may request the next page.
        isLoading.element = false;

        SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout_history_activate);
        // Ends the pull to refresh spinner, whether this update came from a refresh or from
        // paging.
        swipeRefreshLayout.setRefreshing(false);

        HistoryAdapter adapter = (HistoryAdapter) historyAdapter.element;

        HistoryState.statusActivation = activity.statusFilter;
        // The diff compares the list still held in HistoryState with the new one, so it has to run
        // before that list is replaced two lines below.
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffUtilCallbackHistoryActivation(HistoryState.historyList, listActivation));
        // The diff result is also stored in the shared state.
        HistoryState.diffResult = diffResult;
        diffResult.dispatchUpdatesTo(adapter);
        HistoryState.historyList = listActivation;
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels the previous toast so messages do not queue; on the first call the field is null and
     * the exception is only printed. The text is a string resource id.
     */
    public static final void showToast(HistoryActivationActivity activity, Integer textToast) {
        try {
            activity.toast.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Only shown between onStart and onStop; otherwise the message is dropped.
        if (activity.isVisible) {
            Toast toast = Toast.makeText((Context) activity, (CharSequence) activity.getText(textToast), Toast.LENGTH_SHORT);

            activity.toast = toast;
            toast.show();
        }
    }

    /**
     * Same as showToast, but for text that is already a string.
     */
    public static final void showToastText(HistoryActivationActivity activity, String textToast) {
        try {
            activity.toast.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (activity.isVisible) {
            Toast toast = Toast.makeText((Context) activity, (CharSequence) textToast , Toast.LENGTH_SHORT);

            activity.toast = toast;
            toast.show();
        }
    }

    public static final void logoutAndRedirect(HistoryActivationActivity activity, Boolean badKey) {
        // Clears the stored configuration and the saved authorization before leaving.
        AppConfig.INSTANCE.clear();

        SystemAuthorization system = new SystemAuthorization();
        system.init(activity);
        system.clear();

        Intent intent = new Intent((Context) activity, SMSActivateNoAuthActivity.class);
        // The extra is always true, whatever Boolean the LiveData carried.
        intent.putExtra("badKey", true);
        androidx.core.content.ContextCompat.startActivity(activity, intent, null);

        activity.finish();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // finishAffinity closes every activity of this task below the new no-auth screen, so back
        // cannot return into the history.
        activity.finishAffinity();
    }

    public static final void showActivationSheet(HistoryActivationActivity activity, ActivationRecord dataActivation) {
        if (dataActivation != null) {
            // Converts the stored integer flag to a boolean: only the value 1 counts as forwarded.
            boolean isForwardService = dataActivation.forwardService == 1;
            int activationId = dataActivation.activationId;
            String createDate = dataActivation.data;
            int idCountry = dataActivation.countryId;
            String idService = dataActivation.serviceId;
            String nameService = dataActivation.serviceName;
            // A record without a service name throws here, and no sheet is shown.
            Objects.requireNonNull(nameService);

            long numberPhone = dataActivation.phoneNumber;
            String noteUser = dataActivation.noteUser;
            int markerId = dataActivation.markerId;

            boolean isShow = activity.bottomSheetDialog.isAdded();

            // If a sheet is already attached, a new details event closes it instead of stacking a
            // second sheet.
            if (!isShow) {
                new ActivationSmsSheet();
                ActivationSmsSheet sheet = new ActivationSmsSheet();
                // The bundle keys are the argument names the sheet reads back.
                Bundle bundle = new Bundle();
                bundle.putInt("id_activation", activationId);
                bundle.putString("data", createDate);
                bundle.putInt("id_country", idCountry);
                bundle.putString("id_service", idService);
                bundle.putString("name_service", nameService);
                bundle.putBoolean("is_forward_service", isForwardService);
                bundle.putLong("number_phone", numberPhone);
                bundle.putString("note_user", noteUser);
                bundle.putInt("marker_id", markerId);
                sheet.setArguments(bundle);

                activity.bottomSheetDialog = sheet;
                sheet.show(activity.getSupportFragmentManager(), "BottomFragmentDialogActivationSms");
                // Style 0 is DialogFragment.STYLE_NORMAL with the app's bottom sheet theme.
                activity.bottomSheetDialog.setStyle(0, R.style.BottomSheetDialogStyle);
            } else {
                activity.bottomSheetDialog.dismiss();
            }

            // Clearing the value stops a later observer, for example after recreation, from
            // opening the sheet again.
            activity.viewModel.activationDetails.setValue(null);
        }
    }

    public static final void showCallPhoneDialog(HistoryActivationActivity activity, ArrayList listNumber) {
        // Only element 0 of the list is read; it holds the service, country, phone, price and the
        // numbers to choose from.
        if (listNumber != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_call_phone, null);

            // Spinner position chosen by the user, starting at 0 and updated by
            // NumberSelectListener; callPhoneNumber uses it to index the raw number list.
            Ref.IntRef idNumber = new Ref.IntRef();

            com.bumptech.glide.Glide.with(activity).load("https://static.example/assets/ico/" + ((Data.CallNumberList) listNumber.get(0)).getIdService() + ".webp").into((CircleImageView) view.findViewById(R.id.name_services_call_number));
            com.bumptech.glide.Glide.with(activity).load("https://static.example/assets/ico/country/" + ((Data.CallNumberList) listNumber.get(0)).getIdCountry() + ".png").into((CircleImageView) view.findViewById(R.id.name_country_call_number));

            // Country id 0 gets the phone number prefixed with "+" and formatted for region RU;
            // any other country shows the raw digits.
            if (((Data.CallNumberList) listNumber.get(0)).getIdCountry() == 0) {
                String stringPrice = PhoneNumberUtils.formatNumber("+" + ((Data.CallNumberList) listNumber.get(0)).getNumberPhone(), "RU");
                ((TextView) view.findViewById(R.id.text_price_call_number)).setText(stringPrice);
            } else {
                ((TextView) view.findViewById(R.id.text_price_call_number)).setText(String.valueOf(((Data.CallNumberList) listNumber.get(0)).getNumberPhone()));
            }


            ArrayList<String> numberList = new ArrayList<String>();

            // numberList is filled in the same order as getListNumber, so a spinner position
            // indexes both lists.
            Iterator iterator =  ((Data.CallNumberList) listNumber.get(0)).getListNumber().iterator();
            while (iterator.hasNext()) {
                long value = ((Number) iterator.next()).longValue();
                String number;

                // Example: 79001234567 has 11 digits and is formatted with a "+" prefix for region
                // RU, while a 10-digit number is shown as plain digits.
                if (String.valueOf(value).length() == 11) {
                    number = PhoneNumberUtils.formatNumber("+" + value, "RU");
                } else {
                    number = String.valueOf(value);
                }
                numberList.add(number);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, numberList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spinner = (Spinner) view.findViewById(R.id.spinner_number_call);
            Objects.requireNonNull(spinner);
            spinner.setAdapter(adapter);
            spinner.getOnItemClickListener();

            spinner.setOnItemSelectedListener(new NumberSelectListener(idNumber));

            ((TextView) view.findViewById(R.id.service_name_call_number)).setText(((Data.CallNumberList) listNumber.get(0)).getNameService());
            ((TextView) view.findViewById(R.id.reactivation_price)).setText(((Data.CallNumberList) listNumber.get(0)).getPrice().toString() + " " + activity.getString(R.string.price));

            view.findViewById(R.id.button_call_number).setOnClickListener(view1 -> callPhoneNumber(activity, listNumber, idNumber, view1));

            // The inflated layout becomes the dialog's whole content, and the transparent window
            // background below leaves only the layout's own background visible.
            activity.alertDialogCallNumber = alertDialog.create();
            activity.alertDialogCallNumber.setCancelable(true);
            activity.alertDialogCallNumber.setView(view);

            Window window = activity.alertDialogCallNumber.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            activity.alertDialogCallNumber.show();

            // Clears the event so the dialog is not opened again for the same list.
            activity.viewModel.callNumberList.setValue(null);
        }
    }

    public static final void showReactivationDialog(HistoryActivationActivity activity, ArrayList listReactivation) {
        // Built like the call number dialog, again reading only element 0.
        if (listReactivation != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_call_reactivation, null);

            com.bumptech.glide.Glide.with(activity).load("https://static.example/assets/ico/" + ((Data.ReactivationList) listReactivation.get(0)).getIdService() + ".webp").into((CircleImageView) view.findViewById(R.id.name_services_reactivation));
            com.bumptech.glide.Glide.with(activity).load("https://static.example/assets/ico/country/" + ((Data.ReactivationList) listReactivation.get(0)).getIdCountry() + ".png").into((CircleImageView) view.findViewById(R.id.name_country_reactivation));

            if (((Data.ReactivationList) listReactivation.get(0)).getIdCountry() == 0) {
                String stringPrice = PhoneNumberUtils.formatNumber("+" + ((Data.ReactivationList) listReactivation.get(0)).getNumberPhone(), "RU");
                ((TextView) view.findViewById(R.id.number_reactivation)).setText(stringPrice);
            } else {
                ((TextView) view.findViewById(R.id.number_reactivation)).setText(String.valueOf(((Data.ReactivationList) listReactivation.get(0)).getNumberPhone()));
            }

            ((TextView) view.findViewById(R.id.service_name_reactivation)).setText(((Data.ReactivationList) listReactivation.get(0)).getNameService());
            ((TextView) view.findViewById(R.id.reactivation_price)).setText(((Data.ReactivationList) listReactivation.get(0)).getPrice().toString() + " " + activity.getString(R.string.price));


            // The confirm button starts the reactivation job and closes this dialog.
            view.findViewById(R.id.button_enter_authorization).setOnClickListener(view1 -> confirmReactivation(activity, listReactivation, view1));

            activity.alertDialogReactivation = alertDialog.create();
            activity.alertDialogReactivation.setCancelable(true);
            activity.alertDialogReactivation.setView(view);

            Window window = activity.alertDialogReactivation.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            activity.alertDialogReactivation.show();

            // Clears the event so the dialog opens once per request.
            activity.viewModel.reactivationList.setValue(null);
        }
    }

    public static final void showAddMarkerDialog(HistoryActivationActivity activity, Data.ObjectMarkerNote markerInformation) {
        if (markerInformation != null) {
            // Color id defaults to 1; in add mode it stays 1 unless a color block is tapped.
            Ref.IntRef idMarker = new Ref.IntRef();
            idMarker.element = 1;

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_add_marker, null);

            // Non-empty note text means edit mode: the title changes, the current color is
            // preselected and the text and its length are prefilled.
            if (markerInformation.getTextMark().length() > 0) {
                ((TextView) view.findViewById(R.id.add_marker_title)).setText(activity.getString(R.string.text_edit_note));

                Integer colorMark = markerInformation.getColorMark();
                // Mapping: 1 and 2 select swatches 1 and 2; any other value, including null,
                // selects swatch 3.
                if (colorMark != null && colorMark.intValue() == 1) {
                    Button btnColor = (Button) view.findViewById(R.id.color_note_marker);
                    btnColor.setBackground(view.findViewById(R.id.button_color_marker_1).getBackground());
                    idMarker.element = 1;
                } else if (colorMark != null && colorMark.intValue() == 2) {
                    Button btnColor = (Button) view.findViewById(R.id.color_note_marker);
                    btnColor.setBackground(view.findViewById(R.id.button_color_marker_2).getBackground());
                    idMarker.element = 2;
                } else {
                    Button btnColor = (Button) view.findViewById(R.id.color_note_marker);
                    btnColor.setBackground(view.findViewById(R.id.button_color_marker_3).getBackground());
                    idMarker.element = 3;
                }

                ((EditText) view.findViewById(R.id.edit_text_add_marker)).setText(markerInformation.getTextMark());
                ((EditText) view.findViewById(R.id.edit_text_add_marker)).setText(markerInformation.getTextMark());
                ((TextView) view.findViewById(R.id.size_marker_text)).setText(String.valueOf(markerInformation.getTextMark().length()));
            } else {
                ((TextView) view.findViewById(R.id.add_marker_title)).setText(activity.getString(R.string.add_note));
            }

            view.findViewById(R.id.block_color_marker_1).setOnClickListener(view1 -> selectMarkerColor1(view, idMarker, view1));
            view.findViewById(R.id.block_color_marker_2).setOnClickListener(view1 -> selectMarkerColor2(view, idMarker, view1));
            view.findViewById(R.id.block_color_marker_3).setOnClickListener(view1 -> selectMarkerColor3(view, idMarker, view1));

            EditText editTextMarker = (EditText) view.findViewById(R.id.edit_text_add_marker);
            // The watcher receives the whole dialog view.
            editTextMarker.addTextChangedListener(new NoteTextWatcher(view));

            // Saving needs the dialog view to read the text, the chosen color id and the record's
            // activation id.
            view.findViewById(R.id.button_save_marker).setOnClickListener(view1 -> saveMarkerNote(view, idMarker, activity, markerInformation, view1));

            activity.alertDialogAddUserNote = alertDialog.create();
            activity.alertDialogAddUserNote.setView(view);

            Window window = activity.alertDialogAddUserNote.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            activity.alertDialogAddUserNote.show();


            // Clears the event so the note dialog opens once per request.
            activity.viewModel.markerInformation.setValue(null);
        }
    }

    /**
     * Copies swatch 1's background onto the preview button and records color id 1; the sibling
     * handlers below do the same for 2 and 3.
     */
    public static final void selectMarkerColor1(View view, Ref.IntRef idMarker, View view1) {
        Button btnColor = (Button) view.findViewById(R.id.color_note_marker);
        btnColor.setBackground(view.findViewById(R.id.button_color_marker_1).getBackground());
        idMarker.element = 1;
    }

    public static final void selectMarkerColor2(View view, Ref.IntRef idMarker, View view1) {
        Button btnColor = (Button) view.findViewById(R.id.color_note_marker);
        btnColor.setBackground(view.findViewById(R.id.button_color_marker_2).getBackground());
        idMarker.element = 2;
    }

    public static final void selectMarkerColor3(View view, Ref.IntRef idMarker, View view1) {
        Button btnColor = (Button) view.findViewById(R.id.color_note_marker);
        btnColor.setBackground(view.findViewById(R.id.button_color_marker_3).getBackground());
        idMarker.element = 3;
    }

    /**
     * The single point where a reload actually runs: it loads from offset 0 with the current
     * status and marker filter, then resets the flag so a re-attached observer does not reload
     * again.
     */
    public static final void reloadHistoryOnRefresh(HistoryActivationActivity activity, Boolean reloadRequest) {
        if (reloadRequest) {
            activity.viewModel.loadHistory(0, true, activity.selectedMarkerColor, activity.statusFilter);
            activity.viewModel.reloadHistory.setValue(Boolean.FALSE);
        }
    }

    public static final void showReactivationSuccessDialog(HistoryActivationActivity activity, SMSActivateExtraActivation activation) {
        if (activation != null) {
            // Uses the app dialog theme. The setters return the same builder, so the
            // builder.show() below shows the configured dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialog);
            AlertDialog.Builder dialog = builder.setTitle(activity.getString(R.string.title_alert_dialog_reactivation_successful))
                    .setMessage(activity.getString(R.string.text_alert_dialog_reactivation_successful));

            String positiveText = activity.getString(R.string.positive_button);

            // Confirming navigates to the main SMS screen through a coroutine; cancel only closes
            // the dialog.
            dialog.setPositiveButton(activity.styleButtonText(positiveText, activity, true), (dialogInterface, i) -> {
                onSuccessDialogConfirmed(activity, dialogInterface, i);
            });

            String cancelText = activity.getString(R.string.cancel_button);

            dialog.setNegativeButton(activity.styleButtonText(cancelText, activity, false), (dialog1, id) -> onCancelDialogClicked(dialog1, id));
            builder.show();

            // Clears the event so the success dialog appears once.
            activity.viewModel.reactivationSuccess.setValue(null);
        }
    }


    public static final void onSuccessDialogConfirmed(HistoryActivationActivity activity, DialogInterface dialogInterface, int i) {
        // Starts NavigateToSmsActivate on the IO dispatcher; it opens the main screen and finishes
        // this one.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NavigateToSmsActivate(activity, null));
    }

    public static final void onCancelDialogClicked(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Same path as the filter buttons: the reloadHistory observer loads from offset 0.
     */
    public static final void onSwipeRefresh(HistoryActivationActivity activity) {
        activity.viewModel.reloadHistory.setValue(Boolean.TRUE);
    }

    public static final void updateStatusColor(HistoryActivationActivity activity, Integer value) {
        try {
            MarkerTypeColor markerTypeColor = null;

            // Id 0 means no color filter and leaves the color null; every other value, null
            // included, goes to MarkerTypeColor.getById.
            if (value == null || value.intValue() != 0) {
                markerTypeColor = MarkerTypeColor.getById(value);
            }

            // Stored as pending so it applies only while the successful filter is active and
            // survives switching away and back.
            activity.pendingMarkerColor = markerTypeColor;
            // The marker filter applies under the successful filter, so that filter is selected;
            // it takes pendingMarkerColor and requests the reload.
            LinearLayout linearLayout = activity.findViewById(R.id.button_successful);
            activity.selectStatusFilter(linearLayout);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public final void selectStatusFilter(LinearLayout button) {
        // Buttons are matched against the views from findViewById. The chosen button gets the
        // orange style and the other two get the plain style.
        if (Objects.equals(button, findViewById(R.id.button_successful))) {
            findViewById(R.id.button_successful).setBackground(getDrawable(R.drawable.round_style_element_add_w_orange));
            findViewById(R.id.button_canceled).setBackground(getDrawable(R.drawable.round_services_layout));
            findViewById(R.id.button_all).setBackground(getDrawable(R.drawable.round_services_layout));

            this.statusFilter = HistoryStatusActivation.SUCCESSFUL;
            // Only the successful filter carries a marker color; canceled and all below clear it,
            // while pendingMarkerColor stays stored.
            this.selectedMarkerColor = this.pendingMarkerColor;
        } else if (Objects.equals(button, findViewById(R.id.button_canceled))) {

            findViewById(R.id.button_successful).setBackground(getDrawable(R.drawable.round_services_layout));
            findViewById(R.id.button_canceled).setBackground(getDrawable(R.drawable.round_style_element_add_w_orange));
            findViewById(R.id.button_all).setBackground(getDrawable(R.drawable.round_services_layout));

            this.statusFilter = HistoryStatusActivation.NOT_SUCCESSFUL;
            this.selectedMarkerColor = null;
        } else if (Objects.equals(button, findViewById(R.id.button_all))) {
            findViewById(R.id.button_successful).setBackground(getDrawable(R.drawable.round_services_layout));
            findViewById(R.id.button_canceled).setBackground(getDrawable(R.drawable.round_services_layout));
            findViewById(R.id.button_all).setBackground(getDrawable(R.drawable.round_style_element_add_w_orange));

            this.statusFilter = HistoryStatusActivation.ALL;
            this.selectedMarkerColor = null;
        }

        // Runs after every branch, so even a button matching none of them still triggers a reload
        // from offset 0 with the filters as they were.
        this.viewModel.reloadHistory.setValue(Boolean.TRUE);
    }

    public static final void callPhoneNumber(HistoryActivationActivity activity, ArrayList listNumber, Ref.IntRef idNumber, View view) {
        HistoryViewModel  viewModelLocal = activity.viewModel;

        long id = ((Data.CallNumberList) listNumber.get(0)).getIdActivation();
        // Reads the raw number at the spinner's position, not the formatted text shown to the
        // user.
        long number = ((Number) ((Data.CallNumberList) listNumber.get(0)).getListNumber().get(idNumber.element)).longValue();
        // The call dialog stays open after the job is launched.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CallNumberJob(viewModelLocal, id, number, null));
    }

    public static final void confirmReactivation(HistoryActivationActivity activity, ArrayList listReactivation, View view) {
        HistoryViewModel  viewModelLocal = activity.viewModel;

        long id = ((Data.ReactivationList) listReactivation.get(0)).getIdActivation();
        // Launches the reactivation for the activation id of the first list element, then closes
        // the dialog.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReactivationJob(viewModelLocal, id, null));

        activity.alertDialogReactivation.cancel();
    }

    public static final void saveMarkerNote(View view, Ref.IntRef idMarker, HistoryActivationActivity activity, Data.ObjectMarkerNote markerInformation, View view1) {
        EditText editTextMarker = (EditText) view.findViewById(R.id.edit_text_add_marker);
        String textMarker = ((EditText) view.findViewById(R.id.edit_text_add_marker)).getEditableText().toString();

        // An empty note is not saved: a "not added" toast is shown and the dialog closes.
        if (textMarker.length() > 0 ) {
            // The chosen id 1 to 3 is mapped to a color; if the lookup returns null, GREEN is sent
            // instead.
            MarkerTypeColor markerTypeColor = MarkerTypeColor.getById(idMarker.element);
            HistoryViewModel  viewModelLocal = activity.viewModel;

            long id = markerInformation.getIdActivation();

            String text = editTextMarker.getEditableText().toString();

            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AddNoteJob(viewModelLocal, id, markerTypeColor != null ? markerTypeColor : MarkerTypeColor.GREEN, text, null));

            activity.viewModel.toastTextId.setValue(R.string.toast_add_note);
            // The toast and the reload are requested right after the job is launched, without
            // waiting for it to finish.
            activity.viewModel.reloadHistory.setValue(Boolean.TRUE);

            activity.alertDialogAddUserNote.cancel();
        } else {
            activity.viewModel.toastTextId.setValue(R.string.toast_not_add_note);
            activity.alertDialogAddUserNote.cancel();
        }
    }

    /**
     * A suspend lambda written directly against the coroutine runtime: create builds a new
     * instance for each launch, invoke creates one and runs invokeSuspend, and 2 is the lambda's
     * arity. invokeSuspend has no suspension points, so it runs to completion in a single step.
     */
    private static final class NavigateToSmsActivate extends SuspendLambda implements Function2<Object, Object, Object> {
        final HistoryActivationActivity activity;

        NavigateToSmsActivate(HistoryActivationActivity historyActivationActivity, Continuation<? super NavigateToSmsActivate> completion) {
            super(2, (Continuation) completion);
            this.activity = historyActivationActivity;
        }


        @Override
        public final Continuation<Unit> create(Object value, Continuation<?> completion) {
            return (Continuation<Unit>) (Continuation) new NavigateToSmsActivate(this.activity, (Continuation) completion);
        }

        @Override
        public Object invoke(Object value, Object completion) {
            return ((NavigateToSmsActivate) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object value) {
            // Rethrows if the coroutine was resumed with a failure, before any navigation.
            ResultKt.throwOnFailure(value);

            try {
                Intent intent = new Intent((Context) activity, SMSActivate.class);
                // REORDER_TO_FRONT brings an existing SMSActivate instance to the front rather
                // than stacking a new one; the "Activation" extra tells that screen where the
                // request came from.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("Activation", "ac");
                androidx.core.content.ContextCompat.startActivity(activity, intent, null);
                activity.finish();
            } catch (Exception e1) {
                // a failed navigation is ignored
            }
            return Unit.INSTANCE;
        }
    }



    @Override
    public void onPause() {
        try {
            // Hides a pending toast when the screen loses focus; a null field before the first
            // toast throws, and the exception is only printed.
            this.toast.cancel();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Same sequence as the back button in the layout: dispatch the back event, then finish.
        this.getOnBackPressedDispatcher().onBackPressed();
        this.finish();
    }

    /**
     * Styles dialog button labels across the whole text: both kinds are 14 dip and bold, and
     * positive labels are also tinted with the accent color looked up through context.
     */
    public final SpannableString styleButtonText(String text, Context context, boolean isPositive) {
        SpannableString spanString = new SpannableString(text);

        if (isPositive) {
            spanString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanString.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanString.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    @Override
    public void onStart() {
        // Set before the superclass call, so toasts are allowed from the moment the screen starts.
        this.isVisible = true;
        super.onStart();
    }
    @Override
    public void onStop() {
        // Cleared on stop, so toasts requested while the screen is hidden are dropped.
        this.isVisible = false;
        super.onStop();
    }
}
