/*
 * Drives code entry. A 60-second countdown starts with the view model and restarts after each
 * successful resend. requestCode and verifyCode make blocking service calls and report only
 * through the LiveData fields. verifyCode writes the returned user to two preference stores and to
 * AppConfig before it signals accountLoaded. RequestCodeCoroutine and VerifyCodeCoroutine are the
 * coroutine bodies that call these two methods.
 */
package p.b.a.b.b.b;

import android.app.Application;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import p.b.a.h.AppConfig;
import p.b.a.i.c.SystemSettings;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.error.SMSActivateAuthException;
import ru.calvevel.error.SMSActivatePrivacyTypeError;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.calvevel.response.enums.SMSActivateSuccessCode;
import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization;

/**
 * Code entry: the countdown until a new code may be asked for, the resend and the check of the
 * code, which stores the signed-in user.
 */
public final class EnterPasswordViewModel extends AndroidViewModel {
    /** Seconds left until a new code may be asked for. */
    public final MutableLiveData<String> countToSendCode = new MutableLiveData<>();
    /**
     * Set to true once the countdown ends; nothing here resets it to false.
     */
    public final MutableLiveData<Boolean> timerFinished = new MutableLiveData<>();
    /**
     * Holds a string resource id. postValue is used so that the blocking calls may run off the
     * main thread.
     */
    public final MutableLiveData<Integer> toastImportantIntResource = new MutableLiveData<>();
    /**
     * Holds the raw exception message for failures other than auth errors; String.valueOf turns a
     * missing message into "null".
     */
    public final MutableLiveData<String> toastImportantString = new MutableLiveData<>();
    /**
     * Posted true only after verifyCode has written the user everywhere.
     */
    public final MutableLiveData<Boolean> accountLoaded = new MutableLiveData<>();

    /**
     * Runs 60000 ms and ticks every 1000 ms; onTick shows whole seconds, so 59999 ms left shows
     * 59. The callbacks use setValue, so the view model must be created on the main thread, whose
     * looper the timer posts to.
     */
    private final CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countToSendCode.setValue(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            timerFinished.setValue(true);
        }
    };

    public EnterPasswordViewModel(@NonNull Application application) {
        super(application);
        // The countdown begins as soon as the view model exists.
        timer.start();
    }

    /** Blocking: asks the service to send a new code, then restarts the countdown. */
    public void requestCode(String email) {
        try {
            // Each call builds a new client. Only SUCCESS_SEND_CODE restarts the countdown; any
            // other result code posts codeNotSent.
            if (new SMSActivatePrivacyApi().login(email) == SMSActivateSuccessCode.SUCCESS_SEND_CODE) {
                timer.start();
            } else {
                toastImportantIntResource.postValue(R.string.codeNotSent);
            }
        } catch (SMSActivateAuthException e) {
            // Auth failures map to a fixed hint instead of the server's message.
            toastImportantIntResource.postValue(R.string.incorrectAuthorizationHint);
        } catch (Exception e) {
            toastImportantString.postValue(String.valueOf(e.getMessage()));
        }
    }

    /** Blocking: checks the code and, when it is right, stores the user. */
    public void verifyCode(String email, String code) {
        try {
            // Any exception here, whether an auth error or another one, skips all of the storage
            // below.
            SMSActivateMobileUser user = new SMSActivatePrivacyApi().confirmEmailByCode(code, email);

            SystemAuthorization systemAuthorization = new SystemAuthorization();
            systemAuthorization.init(getApplication());
            // These keys are the ones HistoryRentViewModel.mobileUser reads back as apiKey and
            // userSession.
            systemAuthorization.preferences.edit()
                    .putString("apiKey", user.getApiKey())
                    .putString("userSession", user.getSessionId())
                    .putString("userID", String.valueOf(user.getUserId()))
                    .putString("userName", user.getUserName())
                    .putString("userCashBack", user.getCashBack().toPlainString())
                    .apply();
            SystemSettings systemSettings = new SystemSettings();
            systemSettings.init(getApplication());
            // The e-mail goes to the default preferences, a store separate from the credentials
            // above.
            systemSettings.preferences.edit().putString("emailDefault", email).apply();

            // AppConfig mirrors the stored values for the running session, and AppConfig.clear
            // wipes them on logout.
            AppConfig.apiKey = user.getApiKey();
            AppConfig.userSession = user.getSessionId();
            AppConfig.userId = String.valueOf(user.getUserId());
            AppConfig.userName = user.getUserName();
            AppConfig.INSTANCE.setCashBack(user.getCashBack().toPlainString());

            // Posted last, so observers see accountLoaded only after both stores and AppConfig
            // have been written.
            accountLoaded.postValue(true);
        } catch (SMSActivateAuthException e) {
            // Only BAD_CODE gets wrongCode; every other auth error type gets the general hint.
            toastImportantIntResource.postValue(e.getTypeError() == SMSActivatePrivacyTypeError.BAD_CODE
                    ? R.string.wrongCode : R.string.incorrectAuthorizationHint);
        } catch (Exception e) {
            toastImportantString.postValue(String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onCleared() {
        // Stops the countdown so that no tick reaches the LiveData after the view model is
        // discarded.
        timer.cancel();
    }
}
