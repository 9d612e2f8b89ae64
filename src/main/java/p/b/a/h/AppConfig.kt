/*
 * Process-wide mutable fields that Java reads and writes directly through JvmField, with no
 * locking. clear resets every session field to its default but keeps environment and language.
 */
package p.b.a.h

import ru.galrinia.smsactivate.storage.AccountStorage

/**
 * The in-memory config of the running session: filled at start-up (SplashActivity) from the
 * build's environment, the stored language and the stored credentials; wiped on logout.
 */
object AppConfig {
    /** The build's environment (AppEnvironment.environment); passed to the update checks. */
    @JvmField
    var environment: Int = 0

    /** The language index (see AppLanguage; 3 = follow the device). */
    @JvmField
    var language: Int = 3

    /** The user's API key, the key ServicePushSms gets as "inputExtra"; empty when signed out. */
    @JvmField
    var apiKey: String = ""

    @JvmField
    var userSession: String = ""

    @JvmField
    var userId: String? = null

    @JvmField
    var userName: String = ""

    @JvmField
    var accountId: Long = 0

    @JvmField
    var storedValue: Int = 0

    @JvmField
    var currentPhoneNumber: Long = 0

    @JvmField
    var buyUrlEnabled: Int = 0

    /**
     * Set only through setCashBack, which verifyCode calls with the user's cashback as plain text.
     */
    private var cashBack: String = ""

    fun setCashBack(value: String) {
        cashBack = value
    }

    /** The balance's one home is AccountStorage.balance, which the billing screen reads. */
    fun setBalance(value: String) {
        AccountStorage.balance = value
    }

    /** Wipes the session (logout). */
    fun clear() {
        apiKey = ""
        userSession = ""
        userId = null
        userName = ""
        accountId = 0
        storedValue = 0
        currentPhoneNumber = 0
        buyUrlEnabled = 0
        cashBack = ""
        // The balance lives in AccountStorage, so logout clears it there as well.
        AccountStorage.balance = ""
    }
}
