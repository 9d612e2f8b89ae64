/*
 * A suspend function object that asks the context holder to load the catalogue and posts the
 * result to the splash view model. postValue lets it run off the main thread. Any exception is
 * logged and becomes serverError true, and in that case userLoaded is not posted.
 */
package app.base.core.screens.splash

import app.shared.common.repository.ApplicationContextHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the catalogue of services and countries; reports through userLoaded, or serverError when
 * the service fails.
 */
class LoadSettingsCoroutine(
    private val viewModel: SplashViewModel,
    private val applicationContextHolder: ApplicationContextHolder
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.userLoaded.postValue(applicationContextHolder.loadServicesAndCountries())
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.serverError.postValue(true)
        }
    }
}
