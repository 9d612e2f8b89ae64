/*
 * Holds billing screen state in LiveData fields the screen observes. It also gives the purchase
 * flow a fresh API client and the account e-mail, both taken from the shared AppConfig values.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import p.b.a.h.AppConfig;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.galrinia.smsactivate.data.Data;

/**
 * Billing screen state: the products, the selected one, the service's confirmation of a sent
 * purchase and the balance read after it.
 */
public final class GooglePlayBillingViewModel extends ViewModel {
    public final MutableLiveData<SkuDetails> selectedProduct = new MutableLiveData<>();
    public final MutableLiveData<List<SkuDetails>> inAppProducts = new MutableLiveData<>();
    public final MutableLiveData<List<SkuDetails>> subscriptions = new MutableLiveData<>();
    public final MutableLiveData<Boolean> purchaseConfirmed = new MutableLiveData<>();
    public final MutableLiveData<Data.AccountBalance> balance = new MutableLiveData<>();
    /** How many confirmed purchases this screen has refreshed after. */
    public final MutableLiveData<Integer> counter = new MutableLiveData<>();

    public void refresh() {
        Integer count = counter.getValue();
        // A null counter counts as zero, so the first refresh sets 1 and the next sets 2; LiveData
        // setValue must run on the main thread.
        counter.setValue(count == null ? 1 : count + 1);
    }

    /** The client for calls made with the session's key and session id. */
    SMSActivatePrivacyApi api() {
        // A new client is built on each call, so it picks up whatever key and session are current
        // at that moment.
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(AppConfig.apiKey);
        api.setUserSessionId(AppConfig.userSession);
        return api;
    }

    /** The account's e-mail, which the purchase is credited to. */
    String email() {
        // Read at call time, not cached.
        return AppConfig.userName;
    }
}
