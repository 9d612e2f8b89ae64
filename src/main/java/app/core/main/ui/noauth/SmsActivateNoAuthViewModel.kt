/*
 * Requests a sign-in code for an e-mail on an IO coroutine and reports the result through
 * LiveData, using postValue because the work runs off the main thread. Every submit ends in
 * exactly one post: emailVerified on SUCCESS_SEND_CODE, errorMessage with a string resource for
 * any other code or an auth error, and toastMessage for any other exception. tutorialRequested is
 * not written here.
 */
package app.core.main.ui.noauth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.calvevel.SMSActivatePrivacyApi
import ru.calvevel.error.SMSActivateAuthException
import ru.calvevel.response.enums.SMSActivateSuccessCode
import ru.galrinia.smsactivate.R

/**
 * Guest screen: sends the login code to an e-mail and reports the outcome.
 */
class SmsActivateNoAuthViewModel : ViewModel() {

    /** true once the service has sent the code to the submitted e-mail. */
    val emailVerified = MutableLiveData<Boolean>()
    /** A string resource to show. */
    val errorMessage = MutableLiveData<Int>()
    /** A message from the service or the connection. */
    val toastMessage = MutableLiveData<String>()
    /** A tutorial page (AuthorizationErrorType value) to open; null closes the tutorial. */
    val tutorialRequested = MutableLiveData<Int?>()

    fun submitEmail(email: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (SMSActivatePrivacyApi().login(email) == SMSActivateSuccessCode.SUCCESS_SEND_CODE) {
                    emailVerified.postValue(true)
                } else {
                    errorMessage.postValue(R.string.codeNotSent)
                }
            } catch (e: SMSActivateAuthException) {
                errorMessage.postValue(R.string.incorrectAuthorizationHint)
            } catch (e: Exception) {
                // A null message falls back to toString, which at least names the exception class.
                toastMessage.postValue(e.message ?: e.toString())
            }
        }
    }
}
