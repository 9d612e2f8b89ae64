/*
 * Screen state for past activations. loadHistory and the check methods hand blocking work to
 * BackgroundJob on the IO dispatcher. Every result leaves through postValue on a LiveData field,
 * so callers learn of it by observing. records is the one piece of shared mutable state and is
 * guarded by its own monitor; generation, raised on refresh, lets a late page from an older
 * request be discarded. Each service call builds a fresh client from the stored credentials
 * through api() or mobileUser(), and every failure goes through onError.
 */
package app.main.core.screen.history.activation;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.main.core.database.entity.ActivationRecord;
import app.client.core.ui.main.SMSActivateViewModel;
import app.sms.activate.model.repository.AppDatabaseHolder;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.en.HistoryStatusActivation;
import ru.calvevel.en.MarkerTypeColor;
import ru.calvevel.error.base.SMSActivateBaseException;
import ru.calvevel.response.SMSActivateCheckAvailableCall;
import ru.calvevel.response.SMSActivateCheckExtraActivation;
import ru.calvevel.response.SMSActivateExtraActivation;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.calvevel.response.api_activation.SMSActivateGetHistoryActivation;
import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.data.Data;
import ru.galrinia.smsactivate.model.entity.Service;
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization;

/**
 * Activation history: pages loaded from the service, and the note, call and reactivation steps
 * started from a row's sheet. Results and errors go out through the LiveData fields.
 */
public final class HistoryViewModel extends AndroidViewModel {
    /** Largest page the service gives. */
    static final int PAGE_LENGTH = 10;

    /** 0 for no marker filter, otherwise a MarkerTypeColor id. */
    public final MutableLiveData<Integer> markerColorId = new MutableLiveData<>();
    /**
     * Filled only by LoadHistoryJob, with a copy of records.
     */
    public final MutableLiveData<List<ActivationRecord>> historyList = new MutableLiveData<>();
    /**
     * Posted after every loadPage, on success or failure, always with a fresh copy of records.
     */
    public final MutableLiveData<List<ActivationRecord>> historyListUpdate = new MutableLiveData<>();
    /**
     * Carries string resource ids; toastText carries raw service messages instead.
     */
    public final MutableLiveData<Integer> toastTextId = new MutableLiveData<>();
    public final MutableLiveData<String> toastText = new MutableLiveData<>();
    /**
     * Posted true only by onError, on a BAD_KEY service error.
     */
    public final MutableLiveData<Boolean> badKey = new MutableLiveData<>();
    public final MutableLiveData<ActivationRecord> activationDetails = new MutableLiveData<>();
    /**
     * These two lists always hold exactly one entry, built in checkCall or checkReactivation.
     */
    public final MutableLiveData<ArrayList<Data.CallNumberList>> callNumberList = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<Data.ReactivationList>> reactivationList = new MutableLiveData<>();
    public final MutableLiveData<Data.ObjectMarkerNote> markerInformation = new MutableLiveData<>();
    /**
     * Posted true by AddNoteJob after each note call, whether or not the service accepted it.
     */
    public final MutableLiveData<Boolean> reloadHistory = new MutableLiveData<>();
    public final MutableLiveData<SMSActivateExtraActivation> reactivationSuccess = new MutableLiveData<>();

    /** The rows loaded so far under the current filters. */
    final List<ActivationRecord> records = new ArrayList<>();
    /** Raised by each refresh; a reply to a request made before the latest refresh is dropped. */
    int generation;

    public HistoryViewModel(Application application) {
        super(application);
    }

    /**
     * Loads the page starting at offset (refresh: the first page, replacing the rows) and always
     * ends with a historyListUpdate emission, so the screen may ask for the next page again.
     */
    public void loadHistory(int offset, boolean refresh, MarkerTypeColor markerColor, HistoryStatusActivation status) {
        int asked;
        // Example: generation is 3 and a next-page load takes 3. A refresh then makes it 4. When
        // the older page comes back, 3 is not 4, so its rows are dropped.
        synchronized (records) {
            asked = refresh ? ++generation : generation;
        }
        // asked is captured in the lambda, so loadPage compares against the generation at request
        // time, not at run time.
        BackgroundJob.launch(new BackgroundJob(() -> loadPage(asked, offset, refresh, markerColor, status), null));
    }

    void loadPage(int asked, int offset, boolean refresh, MarkerTypeColor markerColor, HistoryStatusActivation status) {
        try {
            // Blocks the IO thread until the page arrives.
            SMSActivateGetHistoryActivation page = api().getActivationHistory(mobileUser(), offset, 0L, System.currentTimeMillis(), PAGE_LENGTH, markerColor, status);
            // The name map is rebuilt from the database for every page.
            Map<String, String> names = serviceNames(getApplication());
            List<ActivationRecord> rows = new ArrayList<>();
            // A null history counts as an empty page: nothing is added, yet the update below still
            // goes out.
            for (SMSActivateGetHistoryActivation.Entry entry : page.getHistory() == null ? Collections.<SMSActivateGetHistoryActivation.Entry>emptyList() : page.getHistory()) {
                rows.add(toRecord(entry, names));
            }
            synchronized (records) {
                // Clearing waits until the new page is in hand, so the old rows stay until then.
                // Clear and add happen under one lock, so no copy sees the list half replaced.
                if (refresh && asked == generation) {
                    records.clear();
                }
                if (asked == generation) {
                    records.addAll(rows);
                }
            }
        } catch (Exception e) {
            // On failure records stay as they were; the error is reported and the update below
            // still fires, so the screen is not left waiting for a page.
            onError(e);
        }
        synchronized (records) {
            historyListUpdate.postValue(currentRecords());
        }
    }

    List<ActivationRecord> currentRecords() {
        synchronized (records) {
            // Returns a copy, so observers never hold the list that loadPage changes under the
            // lock.
            return new ArrayList<>(records);
        }
    }

    /** A tap on a row's marker filters by that marker; a second tap on the same one clears it. */
    public void selectMarker(int markerId) {
        // markerColorId starts null, so the first tap on marker 2 sets 2 and a second tap on 2
        // sets 0. setValue means callers must be on the main thread, as the adapter's listener is.
        markerColorId.setValue(Objects.equals(markerColorId.getValue(), markerId) ? 0 : markerId);
    }

    /** Asks whether a call can be ordered for the activation, then opens the call dialog. */
    public void checkCall(Data.ObjectMarkerNote activation) {
        BackgroundJob.launch(new BackgroundJob(() -> {
            try {
                SMSActivateCheckAvailableCall check = api().checkAvailableCall(activation.getIdActivation());
                // Each check ends in exactly one emission, the dialog list or a toast; exceptions
                // go to onError.
                if (check.isAvailable()) {
                    ArrayList<Data.CallNumberList> list = new ArrayList<>();
                    // Price and numbers come from the check reply; the other fields are copied
                    // from the tapped activation.
                    list.add(new Data.CallNumberList(activation.getIdActivation(), activation.getIdService(), activation.getNameService(), activation.getIdCountry(), activation.getNumberPhone(), activation.getForwardService(), check.getPrice(), check.getNumbers()));
                    callNumberList.postValue(list);
                } else {
                    toastTextId.postValue(R.string.history_call_not_available);
                }
            } catch (Exception e) {
                onError(e);
            }
        }, null));
    }

    /** Asks whether the activation can be reactivated and at what price, then opens that dialog. */
    public void checkReactivation(Data.ObjectMarkerNote activation) {
        BackgroundJob.launch(new BackgroundJob(() -> {
            try {
                SMSActivateCheckExtraActivation check = api().checkExtraActivation(activation.getIdActivation());
                // Only an available reply carries a price into the dialog list.
                if (check.isAvailable()) {
                    ArrayList<Data.ReactivationList> list = new ArrayList<>();
                    list.add(new Data.ReactivationList(activation.getIdActivation(), activation.getIdService(), activation.getNameService(), activation.getIdCountry(), activation.getNumberPhone(), check.getPrice()));
                    reactivationList.postValue(list);
                } else {
                    toastTextId.postValue(R.string.history_reactivation_not_available);
                }
            } catch (Exception e) {
                onError(e);
            }
        }, null));
    }

    /** A bad key logs out; other service errors show their message, anything else a plain error. */
    void onError(Exception e) {
        if (e instanceof SMSActivateBaseException) {
            // Matched on the exact, case-sensitive English message.
            if ("BAD_KEY".equals(((SMSActivateBaseException) e).getEnglishMessage())) {
                badKey.postValue(true);
            } else {
                // Any other service error shows the exception's getMessage text as it is.
                toastText.postValue(e.getMessage());
            }
        } else {
            toastTextId.postValue(R.string.history_error);
        }
    }

    /**
     * The stored catalogue's service names by code (the Service table filled at the start), in the
     * app's language as the main screen names them.
     */
    public static Map<String, String> serviceNames(Application application) {
        Map<String, String> names = new HashMap<>();
        // Reads the whole Service table on the calling thread, an IO thread in loadPage. A code
        // stored twice keeps the last name read.
        for (Service service : AppDatabaseHolder.getDatabase(application).getServiceDao().getAll()) {
            names.put(service.idService, SMSActivateViewModel.name(service.nameServiceRu, service.nameServiceEn));
        }
        return names;
    }

    /** The service keeps its code as its name when the catalogue lacks it. */
    static ActivationRecord toRecord(SMSActivateGetHistoryActivation.Entry entry, Map<String, String> names) {
        ActivationRecord record = new ActivationRecord();
        record.activationId = (int) entry.getId();
        record.data = entry.getDate();
        record.countryId = entry.getCountry();
        record.serviceId = entry.getService();
        record.serviceName = names.getOrDefault(entry.getService(), entry.getService());
        record.phoneNumber = entry.getPhone();
        // Stores the forward flag as 1 or 0.
        record.forwardService = entry.isForward() ? 1 : 0;
        // A null note becomes an empty string, so the adapter and the sheet always get text.
        record.noteUser = entry.getNote() == null ? "" : entry.getNote();
        record.markerId = entry.getMarkerType();
        record.status = entry.getStatus();
        record.sms = entry.getSms();
        return record;
    }

    /** The client for calls made with the stored key and session. */
    SMSActivatePrivacyApi api() {
        SharedPreferences stored = storedCredentials();
        // Builds a new client on every call from preferences read anew each time, so stored
        // credentials that change are used on the next call.
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(stored.getString("apiKey", ""));
        api.setUserSessionId(stored.getString("userSession", ""));
        return api;
    }

    /** The user the history calls are made for, from the stored key and session. */
    SMSActivateMobileUser mobileUser() {
        SharedPreferences stored = storedCredentials();
        JsonObject user = new JsonObject();
        user.addProperty("apiKey", stored.getString("apiKey", ""));
        user.addProperty("sessionId", stored.getString("userSession", ""));
        // Gson fills the user by property name, so apiKey and sessionId must match the field names
        // of the user type.
        return new Gson().fromJson(user, SMSActivateMobileUser.class);
    }

    SharedPreferences storedCredentials() {
        // A fresh SystemAuthorization is initialised for every read; only its preferences are
        // used.
        SystemAuthorization authorization = new SystemAuthorization();
        authorization.init(getApplication());
        return authorization.preferences;
    }
}
