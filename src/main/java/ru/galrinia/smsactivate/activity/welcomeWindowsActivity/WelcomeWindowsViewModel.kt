/*
 * Loads services and countries as soon as the view model is created and reports the outcome
 * through liveDataLoading. The constructor calls onStart, which calls getAllServicesAndCountries.
 * That method loads through an ApplicationContextHolder on an IO coroutine and posts the result,
 * or false if loading throws.
 */
package ru.galrinia.smsactivate.activity.welcomeWindowsActivity

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.shared.common.repository.ApplicationContextHolder

@Keep
class WelcomeWindowsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds no value until the first load posts, so observers get nothing before then.
     */
    var liveDataLoading = MutableLiveData<Boolean>()

    init {
        onStart(application)
    }

    fun getAllServicesAndCountries(application: Application) {
        val contextHolder = ApplicationContextHolder(application)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Uses postValue because this runs on an IO thread. If loading throws, false is
                // posted, so observers learn that loading ended without the data.
                liveDataLoading.postValue(
                    contextHolder.loadServicesAndCountries()
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                liveDataLoading.postValue(false)
            }
        }
    }

    /**
     * Each call starts another independent load, and all of them post to the same LiveData.
     */
    fun onStart(application: Application) {
        getAllServicesAndCountries(application)
    }
}
