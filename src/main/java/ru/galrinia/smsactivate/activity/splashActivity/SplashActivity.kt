/*
 * Runs the start-up screen: it checks for an app update, then either blocks on a critical-update
 * dialog or picks a language, shows the welcome screens once and forwards to the signed-in or
 * signed-out main screen. onCreate sets up settings, authorization and the download helper, starts
 * the update check and observes criticalUpdate. A false value hands control to initAndNavigate,
 * which loads settings on an IO coroutine and then reacts to userLoaded or serverError. Offline
 * retries and every exit path share coroutineScope. showToast depends on toastsEnabled, which
 * onPause and onResume toggle.
 */
package ru.galrinia.smsactivate.activity.splashActivity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import ui.helpers.dialog.window.WindowStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import p.b.a.b.d.y.DownloadController
import app.base.core.screens.splash.CheckUpdateCoroutine
import app.base.core.screens.splash.DelayTimer
import app.base.core.screens.splash.LoadSettingsCoroutine
import app.base.core.screens.splash.OpenSettingsListener
import app.base.core.screens.splash.SplashViewModel
import app.shared.common.repository.ApplicationContextHolder
import app.base.core.language.AppLanguage
import app.base.core.network.NetworkChecker
import p.b.a.h.AppConfig
import app.base.core.config.AppEnvironment
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization
import p.b.a.i.c.SystemSettings
import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity
import ru.galrinia.smsactivate.activity.welcomeWindowsActivity.WelcomeWindowsActivity

class SplashActivity : AppCompatActivity() {

    private lateinit var viewModel: SplashViewModel
    /**
     * Assigned only when criticalUpdate emits true. Its cancel icon reads it, which works because
     * the listener can only fire after the dialog below has been assigned and shown.
     */
    private lateinit var alertDialogCriticalUpdateApp: AlertDialog
    /**
     * Lateinit and uninitialized until the first showToast, so showToast and onPause wrap cancel
     * in try blocks that catch the access exception.
     */
    lateinit var toast: Toast
    /**
     * Time in milliseconds of the previous back press. Zero means no press yet, so the first press
     * always falls into the toast branch.
     */
    private var lastBackPressTime: Long = 0
    /**
     * This scope runs on the main thread and is cancelled on every exit path before the activity
     * finishes, and at the latest in onDestroy.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    private lateinit var systemSettings: SystemSettings
    private var toastsEnabled = true
    /**
     * Created at construction with this activity as its context. It is consulted in onCreate and
     * again on every initAndNavigate attempt.
     */
    private val networkChecker = NetworkChecker(this)
    private lateinit var systemAuthorization: SystemAuthorization
    /**
     * Read once in onCreate with an empty default. An empty name routes to the signed-out screen
     * in initAndNavigate.
     */
    private lateinit var userName: String

    /**
     * The DownloadController fetches this address when the user picks the site update option and
     * storage write permission is granted.
     */
    private val updateUrl = "https://apk-host.example/assets/AppLastVersion.apk"
    private lateinit var downloadController: DownloadController


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        // Set before the update check because the environment is passed to checkUpdate.
        AppConfig.environment = AppEnvironment.environment
        viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        systemSettings = SystemSettings()
        systemSettings.init(this)
        systemAuthorization = SystemAuthorization()
        systemAuthorization.init(this)
        downloadController = DownloadController(this, updateUrl)
        // The second !! relies on the non-null default, and the first throws if init left
        // preferences null.
        userName = systemAuthorization.preferences!!.getString("userName", "")!!

        // Offline, CheckUpdateCoroutine waits on the main scope for a connection, then runs the
        // view model's update check.
        if (networkChecker.isConnected()) {
            viewModel.checkUpdate(AppConfig.environment)
        } else {
            showToast(R.string.problemsInternet)
            coroutineScope.launch(block = CheckUpdateCoroutine(viewModel, networkChecker))
        }
        // Each emission is handled: true builds and shows the critical-update dialog with three
        // actions, and false starts initAndNavigate.
        viewModel.criticalUpdate.observe(this) {
            if (it) {
                val view =
                    LayoutInflater.from(this).inflate(R.layout.alert_dialog_critical_update_app, null)

                view.findViewById<ConstraintLayout>(R.id.google_play_update_s)
                    .setOnClickListener {
                        // Tries the store's market scheme first. If no activity handles it,
                        // ActivityNotFoundException sends the user to a browser download page
                        // instead.
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName")
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://apk-host.example/assets/AppV1.2.apk?utm_source=application_apk&utm_medium=main_page&utm_campaign=application_apk")
                                )
                            )
                        }
                    }

                view.findViewById<ConstraintLayout>(R.id.update_site_s)
                    .setOnClickListener {
                        // With permission granted the download starts at once. Otherwise, when a
                        // rationale is due, a snackbar whose OK opens settings is shown; else the
                        // system prompt is raised with request code 0, handled in
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                            downloadController.download()
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            ) {
                                val layout: ConstraintLayout = findViewById(R.id.updateActivityLayout)
                                Snackbar.make(layout, R.string.storage_access_required,
                                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, OpenSettingsListener(this)).show()
                            } else {
                                ActivityCompat.requestPermissions(this,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
                            }
                        }
                    }

                // Closing the dialog exits the app. The shared scope is cancelled so no retry or
                // update wait keeps running, and finishAffinity also finishes the activities
                // beneath this one in the task.
                view.findViewById<ImageView>(R.id.cancel_dialog_window_s)
                    .setOnClickListener {
                        alertDialogCriticalUpdateApp.cancel()
                        coroutineScope.cancel()
                        finish()
                        onBackPressedDispatcher.onBackPressed()
                        finishAffinity()
                    }
                alertDialogCriticalUpdateApp = AlertDialog.Builder(this).create()
                // Not cancelable, so back presses and outside taps cannot dismiss it; the cancel
                // icon is the only dismissal here.
                alertDialogCriticalUpdateApp.setCancelable(false)
                alertDialogCriticalUpdateApp.setView(view)
                alertDialogCriticalUpdateApp.window?.let {
                    WindowStyle.applyBackground(
                        0,
                        alertDialogCriticalUpdateApp.window!!
                    )
                }
                alertDialogCriticalUpdateApp.show()
            } else {
                initAndNavigate()
            }
        }
    }


    private fun initAndNavigate() {
        if (networkChecker.isConnected()) {
            // Used when the device country matches none of the cases below, and as the fallback
            // when a stored id matches no AppLanguage entry.
            var language = AppLanguage.ENGLISH
            val language1 = systemSettings.preferences!!.getInt("language", 3)
            // 3 means the language follows the device country
            if (language1 == 3) {
                // For example, country ES gives AppLanguage.SPAIN and stores its id in
                // AppConfig.language, while country DE keeps ENGLISH. This branch leaves the
                // resource configuration untouched.
                when (Locale.getDefault().country) {
                    "RU" -> language = AppLanguage.RUSSIAN
                    "ES" -> language = AppLanguage.SPAIN
                    "CN", "ZH" -> language = AppLanguage.CHINA
                }
                AppConfig.language = language.id
            } else {
                // A stored choice is applied to the default Locale and to this activity's
                // resources, using the lowercased localeName of the matching enum entry.
                AppConfig.language = language1
                val languageString = (AppLanguage.values().firstOrNull { it.id == language1 } ?: language).localeName.lowercase()
                Locale.setDefault(Locale(languageString))
                val config = Configuration()
                config.setLocale(Locale(languageString))
                resources.updateConfiguration(config, resources.displayMetrics)
            }

            // Defaults to false, so a fresh install sees the welcome screens first and the rest of
            // this branch is skipped.
            val welcomeWindows = systemSettings.preferences!!.getBoolean("welcomeWindows",false)
            if (!welcomeWindows) {
                val intent = Intent(this, WelcomeWindowsActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val applicationContextHolder = ApplicationContextHolder(application)
                // Runs on its own IO scope rather than coroutineScope, so cancelling
                // coroutineScope does not stop it. The observers below react to userLoaded and
                // serverError.
                CoroutineScope(Dispatchers.IO).launch(block = LoadSettingsCoroutine(viewModel, applicationContextHolder))
                // Both observers below cancel this timer once they act.
                val delayTimer = DelayTimer(this)
                delayTimer.start()
                viewModel.userLoaded.observe(this) {

                    val intent: Intent

                    // A stored user name selects the signed-in screen. First, the saved key,
                    // session, id, name and cash back are copied into AppConfig, each defaulting
                    // to an empty string.
                    if(userName.isNotEmpty()) {
                        AppConfig.apiKey = systemAuthorization.preferences!!.getString("apiKey", "")!!
                        AppConfig.userSession =
                            systemAuthorization.preferences!!.getString("userSession", "")!!
                        AppConfig.userId = systemAuthorization.preferences!!.getString("userID", "")!!
                        AppConfig.userName =
                            systemAuthorization.preferences!!.getString("userName", "")!!
                        AppConfig.setCashBack(systemAuthorization.preferences!!.getString("userCashBack","")!!)
                        intent = Intent(this, SMSActivate::class.java)
                    } else {
                        intent = Intent(this, SMSActivateNoAuthActivity::class.java)
                    }
                    startActivity(intent)
                    delayTimer.cancel()
                    finish()
                    onBackPressedDispatcher.onBackPressed()
                }

                // On true, the timer is stopped and a non-cancelable error dialog is shown. Its OK
                // button exits the app the same way as the critical-update cancel icon.
                viewModel.serverError.observe(this) {
                    if (it) {
                        delayTimer.cancel()
                        val view = LayoutInflater.from(this)
                            .inflate(R.layout.alert_dialog_oops,null)

                        val alertDialogOops = AlertDialog.Builder(this).create()
                        alertDialogOops.setCancelable(false)
                        view.findViewById<ImageView>(R.id.oops_images).setImageDrawable(getDrawable(R.drawable.ic_error_server))
                        view.findViewById<TextView>(R.id.text_l).setText(getText(R.string.error_connect_server))

                        view.findViewById<Button>(R.id.ok_button).setOnClickListener {
                            alertDialogOops.cancel()
                            coroutineScope.cancel()
                            finish()
                            onBackPressedDispatcher.onBackPressed()
                            finishAffinity()
                        }
                        alertDialogOops.setView(view)
                        alertDialogOops.window?.let {
                            WindowStyle.applyBackground(0,alertDialogOops.window!!)
                        }
                        alertDialogOops.show()
                        // reset the server error flag
                        viewModel.serverError.value = false
                    }
                }
            }
        } else {
            showToast(R.string.problemsInternet)
            // While offline, this retries every 5000 ms on the main scope until a connection is
            // found or coroutineScope is cancelled (at the latest in onDestroy).
            coroutineScope.launch {
                delay(5000)
                initAndNavigate()
            }
        }
    }

    /**
     * Replaces any visible toast with the new message. When toasts are disabled, the old one is
     * still cancelled but nothing new is shown.
     */
    private fun showToast(message: Int) {
        try {
            toast.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (toastsEnabled) {
            toast = Toast.makeText(this, getText(message), Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A second press within 2000 ms of the previous one cancels the scope and closes the task;
        // otherwise a hint toast appears. For example, presses at 10000 and 11500 exit, because
        // 12000 > 11500, while a press at 12500 only shows the toast. The time is recorded after
        // either branch.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            coroutineScope.cancel()
            finish()
            onBackPressedDispatcher.onBackPressed()
            finishAffinity()
        } else showToast(R.string.exitTheApp)
        lastBackPressTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Toasts stay suppressed between onPause and the next onResume, so showToast shows nothing
        // while the screen is not in front.
        toastsEnabled = false
        try {
            toast.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        toastsEnabled = true
    }

    override fun onDestroy() {
        // The offline retries run on this scope; they end with the screen.
        coroutineScope.cancel()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Request code 0 matches the prompt raised from the site update option. A single
            // granted result starts the download; anything else, including an empty result from an
            // interrupted request, shows a denial snackbar.
            0 -> { if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadController.download()
            } else {
                val layout: ConstraintLayout = findViewById(R.id.updateActivityLayout)
                Snackbar.make(layout, R.string.storage_permission_denied,
                    Snackbar.LENGTH_SHORT).show()
            }
            }
        }
    }
}
