/*
 * Asks the connectivity service on each call whether the active network is connected.
 */
package app.base.core.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device is online. Made before the activity has a base context, so the
 * connectivity service is looked up only when asked.
 */
class NetworkChecker(private val context: Context) {
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no active network, and == true turns that null
        // into false, so no network counts as offline.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
