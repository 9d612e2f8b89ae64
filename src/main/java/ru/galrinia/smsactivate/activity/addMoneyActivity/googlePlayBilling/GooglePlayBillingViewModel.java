package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import ru.calvevel.SMSActivatePrivacyApi;
import ru.galrinia.smsactivate.data.Data;
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization;

/**
 * Billing screen state: the products, the selected one, the service's confirmation of a sent
 * purchase and the balance read after it.
 */
public final class GooglePlayBillingViewModel extends AndroidViewModel {
    public final MutableLiveData<SkuDetails> selectedProduct = new MutableLiveData<>();
    public final MutableLiveData<List<SkuDetails>> inAppProducts = new MutableLiveData<>();
    public final MutableLiveData<List<SkuDetails>> subscriptions = new MutableLiveData<>();
    public final MutableLiveData<Boolean> purchaseConfirmed = new MutableLiveData<>();
    public final MutableLiveData<Data.AccountBalance> balance = new MutableLiveData<>();
    /** How many confirmed purchases this screen has refreshed after. */
    public final MutableLiveData<Integer> counter = new MutableLiveData<>();

    public GooglePlayBillingViewModel(Application application) {
        super(application);
    }

    public void refresh() {
        Integer count = counter.getValue();
        counter.setValue(count == null ? 1 : count + 1);
    }

    /** The client for calls made with the stored key and session. */
    SMSActivatePrivacyApi api() {
        SharedPreferences stored = storedCredentials();
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(stored.getString("apiKey", ""));
        api.setUserSessionId(stored.getString("userSession", ""));
        return api;
    }

    /** The account's e-mail, which the purchase is credited to. */
    String email() {
        return storedCredentials().getString("userName", "");
    }

    SharedPreferences storedCredentials() {
        SystemAuthorization authorization = new SystemAuthorization();
        authorization.init(getApplication());
        return authorization.preferences;
    }
}
