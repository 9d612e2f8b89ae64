/*
 * Keeps the LiveData of the main screen and runs its service calls as tasks on worker, one at a
 * time in the order they are queued. Results come back through postValue, while the methods that
 * call setValue directly belong on the main thread. The cached lists, name maps, sort flags and
 * catalogue are written on worker, so a later task sees what an earlier one stored. For example,
 * requestServiceData must be queued before loadCountries and loadActivations for names to appear.
 * balanceTimer only queues balance reads onto worker, and onCleared stops both executors.
 */
package app.client.core.ui.main;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.client.core.model.numbers.ActivationNumber;
import app.client.core.model.numbers.RentNumber;
import p.b.a.b.d.y.UpdateActivityViewModel;
import p.b.a.h.AppConfig;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.client_enums.SMSActivateClientStatus;
import ru.calvevel.en.MarkerTypeColor;
import ru.calvevel.error.base.SMSActivateBaseException;
import ru.calvevel.response.SMSActivateAllServicesAndCountries;
import ru.calvevel.response.SMSActivateResponseResult;
import ru.calvevel.response.api_activation.SMSActivateGetCurrentActivations;
import ru.calvevel.response.api_activation.SMSActivateGetListOfSMSResponse;
import ru.calvevel.response.api_rent.SMSActivateGetCountRent;
import ru.calvevel.response.api_rent.SMSActivateGetCurrentRent;
import ru.calvevel.response.extra.SMSActivateServiceInfo;
import ru.calvevel.response.extra.UserActivationTemplate;
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms;
import ru.galrinia.smsactivate.data.Data;

/**
 * State of the main screen (and of the forward number in SettingsActivity). The service calls run
 * in the order they are asked for, on one background thread, and post their results.
 */
public class SMSActivateViewModel extends AndroidViewModel {
    /**
     * Posted by loadAccountData from AppConfig.userId read as a number.
     */
    public final MutableLiveData<Long> accountId = new MutableLiveData<>();
    public final MutableLiveData<Boolean> closeBottomSheet = new MutableLiveData<>();
    /**
     * true from initSession until the worker task queued by applyMode posts false.
     */
    public final MutableLiveData<Boolean> showLoading = new MutableLiveData<>();
    /**
     * Raised by loadBalance when the service rejects the API key.
     */
    public final MutableLiveData<Boolean> badKey = new MutableLiveData<>();
    public final MutableLiveData<RentNumber> rentSmsHistory = new MutableLiveData<>();
    public final MutableLiveData<ActivationNumber> activationSmsHistory = new MutableLiveData<>();
    public final MutableLiveData<Integer> manualStep = new MutableLiveData<>();
    public final MutableLiveData<Integer> toastResource = new MutableLiveData<>();
    public final MutableLiveData<String> toastText = new MutableLiveData<>();
    /**
     * changeActivationNumber posts null here after a successful change, so only the update itself
     * carries meaning, not its value.
     */
    public final MutableLiveData<Long> changeNumber = new MutableLiveData<>();
    public final MutableLiveData<Boolean> updateApp = new MutableLiveData<>();
    public final MutableLiveData<Integer> favoritesState = new MutableLiveData<>();
    public final MutableLiveData<ActivationNumber> settingsActivation = new MutableLiveData<>();
    public final MutableLiveData<Data.ObjectMarkerNote> addMarker = new MutableLiveData<>();
    /**
     * This class posts only 0 here, after a failed marker, number change or status change.
     */
    public final MutableLiveData<Integer> errorDialog = new MutableLiveData<>();
    public final MutableLiveData<Data.AccountBalance> balance = new MutableLiveData<>();
    public final MutableLiveData<Integer> sortList = new MutableLiveData<>();
    public final MutableLiveData<Integer> storedValue = new MutableLiveData<>();
    public final MutableLiveData<Boolean> refreshActivation = new MutableLiveData<>();
    public final MutableLiveData<Boolean> refreshRent = new MutableLiveData<>();

    /** The current activations and rents the tabs list. */
    public final MutableLiveData<List<ActivationNumber>> activations = new MutableLiveData<>();
    public final MutableLiveData<List<RentNumber>> rents = new MutableLiveData<>();
    /** The SMS of the number an SMS sheet shows, one line each. */
    public final MutableLiveData<List<String>> smsList = new MutableLiveData<>();
    /** The user's favourite activations (templates), one line each. */
    public final MutableLiveData<List<String>> favorites = new MutableLiveData<>();

    /** The user's forward number (SettingsActivity) and the result of changing it. */
    public final MutableLiveData<Long> phoneNumber = new MutableLiveData<>();
    public final MutableLiveData<Boolean> phoneNumberResult = new MutableLiveData<>();

    /**
     * Built once with the key AppConfig held when the view model was created; a later change to
     * AppConfig.apiKey does not reach it.
     */
    private final SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(AppConfig.apiKey);
    /**
     * The one thread that runs the service calls in order and writes the caches below.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Only schedules; the balance call itself is handed to worker.
     */
    private final ScheduledExecutorService balanceTimer = Executors.newSingleThreadScheduledExecutor();

    /**
     * Replaced whole by fetchActivations; postActivations rebuilds the tab list from it on each
     * call.
     */
    private List<SMSActivateGetCurrentActivations.CurrentActivation> currentActivations = new ArrayList<>();
    private List<SMSActivateGetCurrentRent.Rent> currentRents = new ArrayList<>();
    /**
     * Null until requestServiceData succeeds; loadCountries reads it.
     */
    private SMSActivateAllServicesAndCountries catalogue;
    private final Map<String, String> serviceNames = new HashMap<>();
    private final Map<String, String> rentServiceNames = new HashMap<>();
    /**
     * A concurrent map: it is filled on worker and read by the public countryName from whichever
     * thread calls it.
     */
    private final Map<Integer, String> countryNames = new ConcurrentHashMap<>();
    /** Minimal price of each service. */
    private final Map<String, BigDecimal> prices = new HashMap<>();
    /**
     * Sort switches set by sortBy and read by postActivations and postRents, all on worker. false
     * means newest first for activations and the service's own order for rents.
     */
    private boolean activationsByName;
    private boolean rentsByName;

    public SMSActivateViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Uses setValue, so it must run on the main thread; showLoading then stays true until
     * applyMode's worker task clears it.
     */
    public void initSession() {
        api.setUserSessionId(AppConfig.userSession);
        showLoading.setValue(true);
    }

    public void loadAccountData() {
        worker.execute(() -> {
            String userId = AppConfig.userId;
            // A null or empty user id posts nothing, and the balance is loaded either way.
            if (userId != null && !userId.isEmpty()) {
                accountId.postValue(Long.parseLong(userId));
            }
            loadBalance();
        });
    }

    public void startBalanceRefresh() {
        // The first run comes 30 s after this call, then each run comes 30 s after the previous
        // one ends. The timer thread only queues loadBalance, so the call takes its turn with the
        // other worker tasks. Each call to this method adds another schedule.
        balanceTimer.scheduleWithFixedDelay(() -> worker.execute(this::loadBalance), 30, 30, TimeUnit.SECONDS);
    }

    public void requestRentData() {
        worker.execute(() -> {
            try {
                // On failure the previous list stays and nothing is posted.
                currentRents = api.getCurrentRents().getRents();
                postRents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Rent services, whose names the rent tab shows. */
    public void loadRentServices() {
        worker.execute(() -> {
            try {
                // Only each service's code and chosen name are kept; postRents then lists the
                // current rents again with those names.
                for (SMSActivateGetCountRent.RentService service : api.getRentServicesAndCountriesV2(0, null, 4).getServices()) {
                    rentServiceNames.put(service.getCode(), name(service.getNameRu(), service.getNameEn()));
                }
                postRents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void requestActivationData() {
        // Queues the same task as refreshActivations.
        worker.execute(this::fetchActivations);
    }

    /** Services and countries, whose names the activation tab shows. */
    public void requestServiceData() {
        worker.execute(() -> {
            try {
                // On failure catalogue keeps its previous value, null at first, and loadCountries
                // then adds nothing.
                catalogue = api.getAllServicesAndCountries();
                for (SMSActivateAllServicesAndCountries.Service service : catalogue.getServices()) {
                    serviceNames.put(service.getCode(), name(service.getNameRu(), service.getNameEn()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Lists the activations again, now with their services' names. */
    public void loadActivations() {
        // Reuses the last fetched list without a network call, now using any names that
        // requestServiceData has stored since.
        worker.execute(this::postActivations);
    }

    public void loadCountries() {
        worker.execute(() -> {
            // Skipped while no catalogue is stored, so queue this after requestServiceData.
            if (catalogue != null) {
                for (SMSActivateAllServicesAndCountries.Country country : catalogue.getCountries()) {
                    countryNames.put(country.getId(), name(country.getNameRu(), country.getNameEn()));
                }
            }
        });
    }

    public void loadPrices() {
        worker.execute(() -> {
            try {
                for (SMSActivateServiceInfo service : api.getAllServicesWithMinimalPrice().getServices()) {
                    // Keyed by service code; a later load overwrites that code's price.
                    prices.put(service.getCode(), service.getMinPrice());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs the update check of this build's mode; a newer version raises updateApp. The loads
     * asked for before this call have ended when the loading dialog is closed here.
     */
    public void applyMode(int mode) {
        // observeForever must be registered on the main thread, so applyMode must be called there;
        // the observer raises updateApp only for a non-null, non-empty version.
        UpdateActivityViewModel update = new UpdateActivityViewModel();
        update.newVersion.observeForever(version -> {
            if (version != null && !version.isEmpty()) {
                updateApp.setValue(true);
            }
        });
        worker.execute(() -> {
            showLoading.postValue(false);
            update.checkUpdate(mode);
        });
    }

    /**
     * In the background the push service watches the current activations and rents for new SMS;
     * with none of them it is not needed and is stopped.
     */
    public void stopServiceIfNeeded() {
        Application application = getApplication();
        // getValue returns the lists last delivered to the main thread; a value still pending from
        // postValue is not seen yet.
        List<ActivationNumber> activationList = activations.getValue();
        List<RentNumber> rentList = rents.getValue();
        // For example, no activations but one rent still starts the service; the service stops
        // only when both lists are null or empty.
        if ((activationList != null && !activationList.isEmpty()) || (rentList != null && !rentList.isEmpty())) {
            Intent intent = new Intent(application, ServicePushSms.class);
            intent.putExtra("inputExtra", AppConfig.apiKey);
            ContextCompat.startForegroundService(application, intent);
        } else {
            application.stopService(new Intent(application, ServicePushSms.class));
        }
    }

    /** The tab shown: 1 rent, 0 activation. */
    public void setRentMode(boolean rentMode) {
        storedValue.setValue(rentMode ? 1 : 0);
    }

    public void refreshActivations() {
        worker.execute(this::fetchActivations);
    }

    public void addMarkerNote(long activationId, MarkerTypeColor color, String text) {
        worker.execute(() -> {
            try {
                // A false reply and a thrown error both end in errorDialog 0; no list is reloaded
                // afterwards.
                if (!api.setMarkForActivation(activationId, color, text)) {
                    errorDialog.postValue(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorDialog.postValue(0);
            }
        });
    }

    public void changeActivationNumber(long activationId, long newPhone) {
        worker.execute(() -> {
            try {
                SMSActivateResponseResult result = api.setForwardPhoneForActivation(activationId, newPhone);
                // Only the exact status text success counts. Any other status sends the service's
                // message to toastText.
                if ("success".equals(result.getStatus())) {
                    changeNumber.postValue(null);
                    // The refetch runs inside the same task, so the list reflects the change
                    // before any later queued task runs.
                    fetchActivations();
                } else {
                    toastText.postValue(result.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorDialog.postValue(0);
            }
        });
    }

    /** Finishes or cancels an activation, then closes its sheet and lists the activations again. */
    public void setActivationStatus(int activationId, boolean finish) {
        worker.execute(() -> {
            try {
                api.setStatusWithForwardPhone(activationId, finish ? SMSActivateClientStatus.FINISH : SMSActivateClientStatus.CANCEL, null);
                // The sheet closes and the list reloads only when the status call does not throw.
                closeBottomSheet.postValue(true);
                fetchActivations();
            } catch (Exception e) {
                e.printStackTrace();
                errorDialog.postValue(0);
            }
        });
    }

    /** The SMS of an activation or a rent, into smsList. */
    public void loadSms(int id) {
        // setValue empties the sheet at once on the calling thread, which must be the main thread;
        // if the load fails, the list stays empty.
        smsList.setValue(new ArrayList<>());
        worker.execute(() -> {
            try {
                List<String> lines = new ArrayList<>();
                for (SMSActivateGetListOfSMSResponse.Sms sms : api.getListOfSMSByActivationId(id).getSms()) {
                    // Each line is the date, two spaces, then the text.
                    lines.add(sms.getDate() + "  " + sms.getText());
                }
                smsList.postValue(lines);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void loadFavorites() {
        worker.execute(() -> {
            try {
                List<String> lines = new ArrayList<>();
                for (UserActivationTemplate template : api.getUserActivationTemplates().getTemplates()) {
                    // Unknown values fall back as in serviceName and countryName: the service code
                    // itself, or the country id as text, so country 7 with no stored name shows as
                    // 7. The names therefore depend on earlier queued loads.
                    lines.add(serviceName(template.getService()) + ", " + countryName(template.getCountry()));
                }
                favorites.postValue(lines);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Sorts the list of the tab that asked (1 activations, 2 rents) by service name or by date. */
    public void sortBy(int originalFragment, boolean byName) {
        worker.execute(() -> {
            // Any value other than 1 sorts the rent tab.
            if (originalFragment == 1) {
                activationsByName = byName;
                postActivations();
            } else {
                rentsByName = byName;
                postRents();
            }
        });
    }

    public String countryName(int idCountry) {
        // Falls back to the id as text; for example, 12 with no stored name gives 12.
        String name = countryNames.get(idCountry);
        return name == null ? String.valueOf(idCountry) : name;
    }

    public void loadPhoneNumber() {
        worker.execute(() -> {
            try {
                // Looked up by AppConfig.userName, read when the task runs.
                phoneNumber.postValue(api.getForwardNumber(AppConfig.userName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Blocking: links a new forward number to the user's mail. */
    public void changeNumber(long number) {
        // Runs the service call on the caller's thread, not on worker, so it can overlap a worker
        // task; any failure posts false.
        try {
            phoneNumberResult.postValue(api.setForwardNumber(AppConfig.userName, number));
        } catch (Exception e) {
            e.printStackTrace();
            phoneNumberResult.postValue(false);
        }
    }

    @Override
    protected void onCleared() {
        // shutdownNow drops queued tasks and interrupts the running ones; execute calls on worker
        // after this are rejected.
        balanceTimer.shutdownNow();
        worker.shutdownNow();
    }

    private void loadBalance() {
        try {
            balance.postValue(new Data.AccountBalance(api.getBalanceAndCashBackV2().getBalance()));
        } catch (Exception e) {
            e.printStackTrace();
            // Only a service exception whose message is exactly BAD_KEY raises badKey; other
            // failures are only logged, and the last balance stays.
            if (e instanceof SMSActivateBaseException && "BAD_KEY".equals(e.getMessage())) {
                badKey.postValue(true);
            }
        }
    }

    private void fetchActivations() {
        try {
            currentActivations = api.getListOfCurrentActivations().getActivations();
            postActivations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postActivations() {
        List<ActivationNumber> list = new ArrayList<>();
        // The id is cast to int, and the tab shows the service's name, or its code when no name is
        // stored.
        for (SMSActivateGetCurrentActivations.CurrentActivation a : currentActivations) {
            list.add(new ActivationNumber((int) a.getId(), a.getPhone(), a.getCreateTime(), serviceName(a.getService()),
                    a.getService(), a.getCountry(), a.isForward(), a.getSmsText()));
        }
        // Date order compares data as Long, descending: creation times 100 and 200 list 200 first.
        if (activationsByName) {
            // String.compareTo is case-sensitive, so capitals sort before lower-case names.
            Collections.sort(list, (a, b) -> a.getNameService().compareTo(b.getNameService()));
        } else {
            // newest first
            Collections.sort(list, (a, b) -> Long.compare((Long) b.getData(), (Long) a.getData()));
        }
        // Each call posts a new list that this class does not change afterwards.
        activations.postValue(list);
    }

    private void postRents() {
        List<RentNumber> list = new ArrayList<>();
        for (SMSActivateGetCurrentRent.Rent rent : currentRents) {
            // A rent's service code is used as its name until loadRentServices has stored a name
            // for it.
            String name = rentServiceNames.get(rent.getService());
            list.add(new RentNumber((int) rent.getId(), String.valueOf(rent.getPhone()), name == null ? rent.getService() : name));
        }
        // Without name order, the rents keep the order the service returned.
        if (rentsByName) {
            Collections.sort(list, (a, b) -> a.getNameService().compareTo(b.getNameService()));
        }
        rents.postValue(list);
    }

    private String serviceName(String code) {
        String name = serviceNames.get(code);
        return name == null ? code : name;
    }

    /** The Russian name when the app's language is Russian (0), otherwise the English one. */
    public static String name(String nameRu, String nameEn) {
        // Any other value, including 1 and the device-following 3, gives English.
        return AppConfig.language == 0 ? nameRu : nameEn;
    }
}
