/*
 * A suspend function object run in a coroutine scope: it polls the network checker, pausing
 * between looks, and once the device is online it passes AppConfig.environment to the splash view
 * model's update check.
 */
package app.base.core.screens.splash

import app.base.core.network.NetworkChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import p.b.a.h.AppConfig

/**
 * Started offline: waits for a connection (a look every 5000 ms), then runs the update check.
 */
class CheckUpdateCoroutine(
    private val viewModel: SplashViewModel,
    private val networkChecker: NetworkChecker
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (!networkChecker.isConnected()) {
            // delay suspends without blocking a thread, and cancelling the scope ends the loop
            // here.
            delay(5000)
        }
        viewModel.checkUpdate(AppConfig.environment)
    }
}
