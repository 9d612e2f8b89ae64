/*
 * Loads rent history one page at a time through BackgroundJob, collects the rows in rents and
 * posts a copy through loadHistoryCompleted after every attempt, whether it succeeds or fails. A
 * generation counter, raised under the rents lock by each refresh, lets a page requested before a
 * newer refresh finish without touching the rows. A BAD_KEY error asks the screen to exit, and
 * other errors post a toast resource. The credentials come from the preferences that
 * EnterPasswordViewModel writes.
 */
package p.b.a.b.c.b;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.main.core.screen.history.activation.BackgroundJob;
import app.main.core.screen.history.activation.HistoryViewModel;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.en.HistoryStatusActivation;
import ru.calvevel.error.base.SMSActivateBaseException;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.calvevel.response.api_rent.SMSActivateGetRentHistory;
import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization;

/**
 * Rent history pages loaded from the service. Results and errors go out through the LiveData
 * fields.
 */
public final class HistoryRentViewModel extends AndroidViewModel {
    /** Largest page the service gives. */
    static final int PAGE_LENGTH = 10;

    /** True asks the screen to load the first page again. */
    public final MutableLiveData<Boolean> loadHistory = new MutableLiveData<>();
    /**
     * LoadHistoryCoroutine posts here the rows already held.
     */
    public final MutableLiveData<List<SMSActivateGetRentHistory.Entry>> historyRent = new MutableLiveData<>();
    public final MutableLiveData<List<SMSActivateGetRentHistory.Entry>> loadHistoryCompleted = new MutableLiveData<>();
    public final MutableLiveData<Integer> toastImportantIntResource = new MutableLiveData<>();
    /**
     * Posted true when the service rejects the stored key with BAD_KEY.
     */
    public final MutableLiveData<Boolean> forciblyExit = new MutableLiveData<>();

    /** The rows loaded so far under the current filter. */
    final List<SMSActivateGetRentHistory.Entry> rents = new ArrayList<>();
    /** Raised by each refresh; a reply to a request made before the latest refresh is dropped. */
    int generation;

    public HistoryRentViewModel(Application application) {
        super(application);
    }

    /**
     * Loads the page starting at startPosition (refresh: the first page, replacing the rows) and
     * always ends with a loadHistoryCompleted emission, so the screen may ask for the next page.
     */
    public void startLoading(int startPosition, boolean refresh, HistoryStatusActivation status) {
        int asked;
        synchronized (rents) {
            // Example: with generation at 3, a refresh takes 4 and any later next-page call also
            // takes 4, while a next-page call made before that refresh holds 3 and its rows are
            // dropped.
            asked = refresh ? ++generation : generation;
        }
        BackgroundJob.launch(new BackgroundJob(() -> loadPage(asked, startPosition, refresh, status), null));
    }

    void loadPage(int asked, int startPosition, boolean refresh, HistoryStatusActivation status) {
        try {
            // Asks for up to PAGE_LENGTH rows from startPosition, for times from epoch 0 to now,
            // filtered by status. The network call happens outside the lock.
            SMSActivateGetRentHistory page = new SMSActivatePrivacyApi().getRentHistory(mobileUser(), startPosition, 0L, System.currentTimeMillis(), PAGE_LENGTH, null, status);
            // The shared name map is refreshed with every page, before its rows are added.
            HistoryRentHolder.serviceNames = HistoryViewModel.serviceNames(getApplication());
            synchronized (rents) {
                // A stale reply neither clears nor appends. If another refresh raised generation
                // in the meantime, this reply leaves rents untouched.
                if (refresh && asked == generation) {
                    rents.clear();
                }
                // A null history adds nothing; the old rows stay and completion is still posted.
                if (page.getHistory() != null && asked == generation) {
                    rents.addAll(page.getHistory());
                }
            }
        } catch (Exception e) {
            // BAD_KEY is recognised by the exception's English message. Any other failure,
            // including network errors, shows the generic history error.
            if (e instanceof SMSActivateBaseException && "BAD_KEY".equals(((SMSActivateBaseException) e).getEnglishMessage())) {
                forciblyExit.postValue(true);
            } else {
                toastImportantIntResource.postValue(R.string.history_error);
            }
        }
        synchronized (rents) {
            // Posted even after a failure or a stale reply, so the screen never waits forever. The
            // posted list is a copy, so later pages do not change what observers hold.
            loadHistoryCompleted.postValue(currentRents());
        }
    }

    List<SMSActivateGetRentHistory.Entry> currentRents() {
        synchronized (rents) {
            // The copy is taken under the lock, so rows appended later never change a list already
            // handed out.
            return new ArrayList<>(rents);
        }
    }

    /** The user the history calls are made for, from the stored key and session. */
    SMSActivateMobileUser mobileUser() {
        SystemAuthorization authorization = new SystemAuthorization();
        authorization.init(getApplication());
        // Gson maps this two-property object onto SMSActivateMobileUser, so only apiKey and
        // sessionId are set here. Preferences that are absent give empty strings.
        JsonObject user = new JsonObject();
        user.addProperty("apiKey", authorization.preferences.getString("apiKey", ""));
        user.addProperty("sessionId", authorization.preferences.getString("userSession", ""));
        return new Gson().fromJson(user, SMSActivateMobileUser.class);
    }
}
