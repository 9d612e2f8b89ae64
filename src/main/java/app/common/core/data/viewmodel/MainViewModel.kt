/*
 * Checks the stored key by asking the service for balance and cashback on an IO coroutine. Only an
 * error whose englishMessage is "BAD_KEY" posts true on badKey. Success posts nothing, and other
 * errors are only printed.
 */
package app.common.core.data.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import p.b.a.h.AppConfig
import ru.calvevel.SMSActivatePrivacyApi
import ru.calvevel.error.base.SMSActivateBaseException

/**
 * The add-money screen's check of the session's key with the service.
 */
class MainViewModel : ViewModel() {
    /**
     * Never set to false here; observers only ever learn of a bad key.
     */
    val badKey = MutableLiveData<Boolean>()

    /** Asks the service for the balance; a BAD_KEY answer posts badKey. */
    fun loadData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = SMSActivatePrivacyApi(AppConfig.apiKey)
                api.setUserSessionId(AppConfig.userSession)
                api.balanceAndCashBackV2
            } catch (e: SMSActivateBaseException) {
                if (e.englishMessage == "BAD_KEY") {
                    badKey.postValue(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
