/*
 * Holds the LiveData the splash screen observes. checkUpdate fetches a JSON version file on an IO
 * coroutine, reads its minVersion and compares it with CURRENT_VERSION part by part through
 * isLower. userLoaded and serverError are posted by the settings-load coroutine.
 */
package app.base.core.screens.splash

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.InputStreamReader
import java.net.URL
import java.util.regex.Matcher

/**
 * Splash screen state: the update check's verdict, the end of the settings load, a server error.
 */
class SplashViewModel : ViewModel() {

    /** true: the installed version is below the minimal one and must be updated. */
    val criticalUpdate = MutableLiveData<Boolean>()

    /**
     * Set by the settings-load coroutine to the loader's result.
     */
    val userLoaded = MutableLiveData<Boolean>()

    /**
     * Set true by the settings-load coroutine when the load throws.
     */
    val serverError = MutableLiveData<Boolean>()

    /**
     * Reads the update host's version file in the background and posts whether the installed
     * version is below its minVersion; false when the check fails.
     */
    fun checkUpdate(environment: Int) {
        // The scope is new and has no job tied to the view model, so clearing the view model does
        // not cancel the check.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // smsactivate.update.url, when set, replaces scheme://host of the update host
                val base = System.getProperty("smsactivate.update.url")
                // quoteReplacement stops a dollar sign or backslash in the property from being
                // read as a group reference; only scheme and host are swapped, and the path of
                // VERSION_URL stays.
                val url = URL(if (base == null) VERSION_URL else VERSION_URL.replaceFirst(Regex("^[^:/]+://[^/]+"), Matcher.quoteReplacement(base)))
                // use closes the reader and its stream; a body that is not an object or has no
                // minVersion throws and lands in the false branch.
                val minVersion = InputStreamReader(url.openStream(), Charsets.UTF_8).use {
                    JsonParser.parseReader(it).asJsonObject.get("minVersion").asString
                }
                criticalUpdate.postValue(isLower(CURRENT_VERSION, minVersion))
            } catch (e: Exception) {
                e.printStackTrace()
                criticalUpdate.postValue(false)
            }
        }
    }

    /**
     * Compares dot-separated numbers from the left, and a missing part counts as 0. For example,
     * 2.0 against 2.0.1 meets 0 < 1 at the third part and gives true, while 2.0 against 2 is equal
     * and gives false. A non-numeric part throws.
     */
    private fun isLower(version: String, other: String): Boolean {
        val a = version.split(".")
        val b = other.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.toInt() ?: 0
            val y = b.getOrNull(i)?.toInt() ?: 0
            if (x != y) {
                return x < y
            }
        }
        return false
    }

    private companion object {
        const val VERSION_URL = "https://apk-host.example/assets/version.json"
        // The installed version
        const val CURRENT_VERSION = "2.0"
    }
}
