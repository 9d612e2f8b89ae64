/*
 * Runs the signed-in main screen: it hosts two tab fragments and turns values emitted by
 * SMSActivateViewModel into bottom sheets, dialogs and toasts. onCreate applies the stored
 * night-mode setting, reuses or attaches the tab fragments, starts the initial data loads only on
 * a fresh start, and then subscribes one handler to each LiveData. Most handlers read a value to
 * choose between show and dismiss, and several reset their LiveData afterwards so the same event
 * is not handled twice. Intent extras switch the selected tab on start and on new intents. The
 * visible flag, set in onStart and cleared in onStop, decides whether toasts are shown.
 */
package ru.galrinia.smsactivate.activity.smsActivateActivity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.google.android.material.bottomnavigation.BottomNavigationView

import p.b.a.h.AppConfig
import app.base.core.config.AppEnvironment
import app.client.core.model.numbers.ActivationNumber
import app.client.core.model.numbers.RentNumber
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization
import p.b.a.i.c.SystemSettings
import app.client.core.ui.main.MarkerTextWatcher
import app.client.core.ui.main.SMSActivateViewModel
import app.client.core.ui.main.dialogs.ActivationSmsFragment
import app.client.core.ui.main.dialogs.BottomSheetFragment
import app.client.core.ui.main.dialogs.DrawerMenuFragment
import app.client.core.ui.main.dialogs.SettingsActivationFragment
import app.client.core.ui.main.dialogs.SmsHistoryFragment
import app.client.core.ui.main.dialogs.SortListServiceFragment
import app.client.core.ui.main.dialogs.favorites.FavoritesFragment
import p.b.a.b.e.u0.p0.ManualTutorialFragment
import app.client.core.ui.main.dialogs.update.NewInUpdateFragment
import app.client.core.ui.main.listener.ActivationListener
import app.client.core.ui.main.tabs.activation.ActivationFragment
import app.client.core.ui.main.tabs.rent.RentFragment

import ru.calvevel.en.MarkerTypeColor
import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity
import ru.galrinia.smsactivate.data.Data

/**
 * Implements ActivationListener, so the tab fragments can call back into it (for example
 * openDrawerMenu) once setListener has been called in onCreate.
 */
class SMSActivate : AppCompatActivity(), ActivationListener {

    /**
     * These three are replaced with fresh instances each time their sheet opens; isAdded on the
     * current instance is what the toggling handlers use to choose between opening and closing.
     */
    var settingsActivationFragment: SettingsActivationFragment
    var drawerMenuFragment: DrawerMenuFragment
    var sortListServiceFragment: SortListServiceFragment

    lateinit var systemSettings: SystemSettings
    lateinit var systemAuthorization: SystemAuthorization

    /**
     * Each lateinit dialog or sheet field holds the most recently created instance so a later
     * emission can dismiss it; before the first show the field is unset, which is why every
     * dismiss of them is wrapped in try/catch.
     */
    lateinit var mAlertDialog: AlertDialog
    lateinit var alertDialogChangeNumber: AlertDialog

    lateinit var alertDialogUpdateApp: AlertDialog
    lateinit var alertDialogAddMarker: AlertDialog
    /**
     * Holds the last toast shown so the next one can cancel it; stays unset until the first toast,
     * and the cancel calls catch the resulting access error.
     */
    lateinit var toast: Toast

    /**
     * True between onStart and onStop; showToast and showToastMessage only create a toast while it
     * is true.
     */
    @JvmField var visible: Boolean
    /**
     * Time in milliseconds of the previous back press, compared in onBackPressed; 0 means none
     * yet.
     */
    var lastBackPressTime: Long

    lateinit var fragmentManager: FragmentManager
    lateinit var activationFragment: ActivationFragment
    lateinit var rentFragment: RentFragment

    lateinit var smsActivateViewModel: SMSActivateViewModel

    lateinit var bottomSheetFragmentSmsHistory: SmsHistoryFragment
    lateinit var bottomSheetFragmentSmsHistoryActivation: ActivationSmsFragment
    lateinit var bottomSheetFragment: BottomSheetFragment
    lateinit var bottomSheetFragmentFavorites: FavoritesFragment
    lateinit var bottomSheetFragmentNewInUpdate: NewInUpdateFragment
    lateinit var bottomSheetFragmentManual: ManualTutorialFragment

    /**
     * These instances exist before onCreate; onCreate swaps the tab instances for restored ones
     * when the activity is recreated.
     */
    init {
        this.drawerMenuFragment = DrawerMenuFragment()
        this.settingsActivationFragment = SettingsActivationFragment()
        this.sortListServiceFragment = SortListServiceFragment()

        this.lastBackPressTime = 0
        this.visible = true

        this.fragmentManager = supportFragmentManager
        this.activationFragment = ActivationFragment()
        this.rentFragment = RentFragment()
    }

    /**
     * Order matters: the theme is set before super.onCreate and setContentView so the layout is
     * inflated with the chosen mode, and the observers are registered only after the ViewModel and
     * tabs exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        systemSettings = SystemSettings()
        systemSettings.init(this)
        // Theme 0 follows the system, 1 forces light, 2 forces dark; any other value leaves the
        // default mode untouched, and a null theme throws.
        when (systemSettings.theme!!) {
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calvevel)

        AppConfig.environment = AppEnvironment.environment
        // On recreation super.onCreate has restored both tabs, and those copies are kept.
        (fragmentManager.findFragmentByTag("ActivationTeg") as ActivationFragment?)?.let { activationFragment = it }
        (fragmentManager.findFragmentByTag("RentTeg") as RentFragment?)?.let { rentFragment = it }
        // Both tabs, new or restored, get this activity as listener, since a restored fragment
        // does not keep the listener set on its old instance.
        activationFragment.setListener(this)
        rentFragment.setListener(this)

        systemAuthorization = SystemAuthorization()
        systemAuthorization.init(this)
        // The ViewModel outlives recreation, so the block below runs its loads only on a fresh
        // start and not after a configuration change.
        smsActivateViewModel = ViewModelProvider(this)[SMSActivateViewModel::class.java]

        if (savedInstanceState == null) {
            smsActivateViewModel.initSession()
            smsActivateViewModel.loadAccountData()

            smsActivateViewModel.requestRentData()
            smsActivateViewModel.loadRentServices()

            smsActivateViewModel.requestActivationData()
            smsActivateViewModel.startBalanceRefresh()

            smsActivateViewModel.requestServiceData()
            smsActivateViewModel.loadActivations()

            smsActivateViewModel.loadCountries()

            smsActivateViewModel.loadPrices()

            smsActivateViewModel.applyMode(AppConfig.environment)
        }

        // Both tabs are attached hidden on first creation. The bottom-navigation selection below
        // decides which one becomes visible.
        if (savedInstanceState == null) fragmentManager.beginTransaction()
            .add(R.id.fragmentContainerAuth, activationFragment, "ActivationTeg")
            .hide(activationFragment)
            .add(R.id.fragmentContainerAuth, rentFragment, "RentTeg")
            .hide(rentFragment)
            .commit()

        // Setting selectedItemId right after the listener fires handleNavigationItem, which shows
        // the activation tab and hides the rent tab.
        findViewById<BottomNavigationView>(R.id.smsActivateBottomNavigation).setOnNavigationItemSelectedListener { handleNavigationItem(this, it)}
        findViewById<BottomNavigationView>(R.id.smsActivateBottomNavigation).selectedItemId = R.id.navigation_activation

        // Each observer hands the value to a private handler; it only runs while the activity is
        // at least started, and it receives the latest value when it becomes active.
        smsActivateViewModel.accountId.observe(this) { onAccountIdChanged(this, it) }

        smsActivateViewModel.closeBottomSheet.observe(this) { refreshState(this, it) }
        smsActivateViewModel.showLoading.observe(this) { showLoadingDialog(this, it) }
        smsActivateViewModel.badKey.observe(this) { logOutAndRestart(this, it) }

        smsActivateViewModel.rentSmsHistory.observe(this) { showSmsHistoryDialog(this, it) }
        smsActivateViewModel.activationSmsHistory.observe(this) { showActivationSmsDialog(this, it) }
        smsActivateViewModel.manualStep.observe(this) { showManualDialog(this, it) }

        smsActivateViewModel.toastResource.observe(this) { showMessageResource(this, it) }
        smsActivateViewModel.toastText.observe(this) { showToastMessage(this, it) }

        smsActivateViewModel.changeNumber.observe(this) { showNumberChangeDialog(this, it) }
        smsActivateViewModel.updateApp.observe(this) { showUpdateAppDialog(this, it) }
        smsActivateViewModel.favoritesState.observe(this) { handleFavoritesState(this, it) }
        smsActivateViewModel.settingsActivation.observe(this) { showSettingsActivationDialog(this, it) }
        smsActivateViewModel.addMarker.observe(this) { showAddMarkerDialog(this, it) }
        smsActivateViewModel.errorDialog.observe(this) { showOopsDialog(this, it) }

        smsActivateViewModel.balance.observe(this) { showBalance(it) }
        smsActivateViewModel.sortList.observe(this) { showSortListDialog(this, it) }

        smsActivateViewModel.storedValue.observe(this) { storeValue(it) }

        // After recreation, update and manual are forced to false and null so that, when the
        // observers become active, they dismiss rather than reopen those dialogs.
        if (savedInstanceState != null) {
            smsActivateViewModel.updateApp.value = false
            smsActivateViewModel.manualStep.value = null
            try {
                // The push service is stopped while the screen is in the foreground; the catch
                // keeps a failing stop from aborting onCreate.
                stopService(Intent(this, ServicePushSms::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The update sheet is shown once, while this flag is unset (default false) and no restored
        // sheet is open. isCancelable = false means the user cannot dismiss it by tapping outside
        // or pressing back.
        if (!systemSettings.preferences!!.getBoolean("IsUpdateShow2.0", false)
            && supportFragmentManager.findFragmentByTag("BottomSheetFragmentNewInUpdate") == null) {
            // Any pending toast is cancelled before the sheet opens; the catch covers a toast that
            // was never created.
            try {
                toast.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            bottomSheetFragmentNewInUpdate = NewInUpdateFragment()
            bottomSheetFragmentNewInUpdate.isCancelable = false
            bottomSheetFragmentNewInUpdate.show(
                    supportFragmentManager,
                    "BottomSheetFragmentNewInUpdate"
            )
            // setStyle after show still takes effect because show only commits a fragment
            // transaction; the dialog itself is created later.
            bottomSheetFragmentNewInUpdate.setStyle(
                    DialogFragment.STYLE_NORMAL,
                    R.style.BottomSheetDialogStyle
            )
        }
    }

    /**
     * Runs on every return to the foreground: marks the screen visible, stops the push service and
     * reprocesses the current intent, whose tab extra handleIntent blanks once it has been used.
     */
    override fun onStart() {
        visible = true
        try {
            stopService(Intent(this, ServicePushSms::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        handleIntent(intent)
        super.onStart()
    }

    /**
     * When the screen leaves the foreground, toasts are suppressed. The ViewModel is asked about
     * the push service only when an API key is set and the "stopServicePush" preference is true; a
     * missing preference counts as true.
     */
    override fun onStop() {
        visible = false
        if (AppConfig.apiKey.isNotEmpty() &&
                systemSettings.preferences!!.getBoolean("stopServicePush", true)
        ) {
            smsActivateViewModel.stopServiceIfNeeded()
        }
        super.onStop()
    }

    /**
     * Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms passes
     * 12000 > 11500 and exits; a press at 12500 ms would show the toast again and store 12500.
     * With the initial 0, the first press only toasts.
     */
    override fun onBackPressed() {
        // A second back press within two seconds closes the app
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            // Clearing the ViewModel store before finishAffinity ends the ViewModel with the task,
            // and finishAffinity closes every activity of this task affinity.
            viewModelStore.clear()
            finishAffinity()
        } else {
            showToast(R.string.exitTheApp)
        }
        lastBackPressTime = System.currentTimeMillis()
    }

    /**
     * A new intent delivered to the running activity is handled at once, so a tab switch requested
     * while the screen is open takes effect without waiting for onStart.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Cancels any toast so it does not outlive the paused screen; the catch covers a toast never
     * created.
     */
    override fun onPause() {
        try {
            toast.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    /**
     * Opens a fresh FavoritesFragment each call, passing isPrivate to its constructor; it is
     * called from handleFavoritesState for states 1 and 2.
     */
    fun showFavoritesDialog(isPrivate: Boolean) {
        try {
            toast.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        bottomSheetFragmentFavorites = FavoritesFragment(isPrivate)
        bottomSheetFragmentFavorites.show(
                supportFragmentManager,
                "BottomFragmentDialogFavorites"
        )
        bottomSheetFragmentFavorites.setStyle(
                DialogFragment.STYLE_NORMAL,
                R.style.BottomSheetDialogStyle
        )
    }

    /**
     * The three hide methods swallow the error raised when their sheet field was never assigned,
     * so they can be called at any time, for example during logout.
     */
    fun hideBottomSheet() {
        try {
            bottomSheetFragment.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideActivationHistory() {
        try {
            bottomSheetFragmentSmsHistoryActivation.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideSmsHistory() {
        try {
            bottomSheetFragmentSmsHistory.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Toggles the drawer: if the current instance is not added, a new one is shown, otherwise the
     * shown one is dismissed. In both cases the soft keyboard is hidden using the window token of
     * R.id.view.
     */
    override fun openDrawerMenu() {
        if (!drawerMenuFragment.isAdded) {
            drawerMenuFragment = DrawerMenuFragment()
            drawerMenuFragment.show(
                    supportFragmentManager,
                    "BottomFragmentDialogDrawerMenu"
            )
            drawerMenuFragment.setStyle(
                    DialogFragment.STYLE_NORMAL,
                    R.style.BottomSheetDialogStyleDrawer
            )
        } else {
            drawerMenuFragment.dismiss()
        }
        try {
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<View>(R.id.view).windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks for an "Activation" extra starting with "ac", else a "Rent" extra starting with "re",
     * and selects the matching tab, mode and refresh. If it finds neither it returns and leaves
     * the extras as they are. A null intent throws at the first check.
     */
    fun handleIntent(intent: Intent?) {
        var key = "Activation"

        if (intent!!.getStringExtra(key)?.startsWith("ac") == true) {
            smsActivateViewModel.setRentMode(false)
            // Setting selectedItemId triggers handleNavigationItem, so the visible fragment
            // follows the mode switched just above.
            findViewById<BottomNavigationView>(R.id.smsActivateBottomNavigation).selectedItemId = R.id.navigation_activation
            smsActivateViewModel.refreshActivation.value = true
            // Only the activation path also calls refreshActivations in addition to setting the
            // refresh flag.
            smsActivateViewModel.refreshActivations()
        } else {
            key = "Rent"
            if (intent.getStringExtra(key)?.startsWith("re") == true) {
                smsActivateViewModel.setRentMode(true)
                findViewById<BottomNavigationView>(R.id.smsActivateBottomNavigation).selectedItemId = R.id.navigation_rent
                smsActivateViewModel.refreshRent.value = true
            } else {
                return
            }
        }
        // Blanking the used extra makes later checks fail, since an empty string starts with
        // neither prefix, so the next onStart does not switch tabs again.
        intent.putExtra(key, "")
    }

    /**
     * Cancels the previous toast even when invisible, but only creates a new one while visible, so
     * toasts raised in the background are dropped.
     */
    fun showToast(idText: Int) {
        try {
            toast.cancel()
        } catch (e: Exception) { }
        if (visible) {
            toast = Toast.makeText(this, getText(idText), Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Same as showToast but for plain text from the toastText LiveData; it reads visibility and
     * stores the toast on the passed activity, which here is this activity.
     */
    private fun showToastMessage(activity: SMSActivate, message: String) {
        try {
            toast.cancel()
        } catch (e: Exception) { }
        if (activity.visible) {
            activity.toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
            activity.toast.show()
        }
    }

    private fun showMessageResource(activity: SMSActivate, idText: Int) {
        activity.showToast(idText)
    }

    /**
     * Copies each emitted value into the global AppConfig.storedValue.
     */
    private fun storeValue(value: Int) {
        AppConfig.storedValue = value
    }

    /**
     * The balance is turned into a string with toEngineeringString before AppConfig.setBalance
     * stores it.
     */
    private fun showBalance(data: Data.AccountBalance) {
        AppConfig.setBalance(data.balance.toEngineeringString())
    }

    /**
     * A positive idFragment toggles the sort sheet: it opens a new one carrying the id as
     * "original_fragment", or dismisses it if it is already added. Zero or negative only
     * dismisses, and the catch covers an instance never shown.
     */
    private fun showSortListDialog(activity: SMSActivate, idFragment: Int) {
        if (idFragment > 0) {
            if (!activity.sortListServiceFragment.isAdded) {
                val fragment = SortListServiceFragment()
                val bundle = Bundle()
                bundle.putInt("original_fragment", idFragment)
                fragment.arguments = bundle

                activity.sortListServiceFragment = fragment
                fragment.show(
                        activity.supportFragmentManager,
                        "BottomFragmentDialogSortListService"
                )
                activity.sortListServiceFragment.setStyle(
                        DialogFragment.STYLE_NORMAL,
                        R.style.BottomSheetDialogStyleDrawer
                )
            } else {
                activity.sortListServiceFragment.dismiss()
            }
        } else {
            try {
                activity.sortListServiceFragment.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A non-null rent number opens a new history sheet with the id and the phone as a string; null
     * closes the current sheet through hideSmsHistory.
     */
    private fun showSmsHistoryDialog(activity: SMSActivate, rentNumber: RentNumber?) {
        if (rentNumber != null) {
            val idPhone = rentNumber.phone.toString()
            activity.bottomSheetFragmentSmsHistory = SmsHistoryFragment()
            val bundle = Bundle()
            bundle.putInt("id_number", rentNumber.id)
            bundle.putString("id_number_phone", idPhone)
            activity.bottomSheetFragmentSmsHistory.arguments = bundle

            activity.bottomSheetFragmentSmsHistory.show(
                    activity.supportFragmentManager,
                    "BottomFragmentDialogRentSms"
            )
            activity.bottomSheetFragmentSmsHistory.setStyle(
                    DialogFragment.STYLE_NORMAL,
                    R.style.BottomSheetDialogStyle
            )
        } else {
            activity.hideSmsHistory()
        }
    }

    /**
     * Like showSmsHistoryDialog, but the phone is passed as a Long, and a null phoneNumber throws.
     */
    private fun showActivationSmsDialog(activity: SMSActivate, activationNumber: ActivationNumber?) {
        if (activationNumber != null) {
            activity.bottomSheetFragmentSmsHistoryActivation = ActivationSmsFragment()
            val bundle = Bundle()
            bundle.putInt("id_number", activationNumber.id)
            bundle.putLong("id_number_phone", activationNumber.phoneNumber!!)
            activity.bottomSheetFragmentSmsHistoryActivation.arguments = bundle

            activity.bottomSheetFragmentSmsHistoryActivation.show(
                    activity.supportFragmentManager,
                    "BottomFragmentDialogActivationSms"
            )
            activity.bottomSheetFragmentSmsHistoryActivation.setStyle(
                    DialogFragment.STYLE_NORMAL,
                    R.style.BottomSheetDialogStyle
            )
        } else {
            activity.hideActivationHistory()
        }
    }

    /**
     * A null step dismisses the tutorial sheet, and the catch covers one never created; any other
     * value opens a new tutorial built by setTutorialType with that step.
     */
    private fun showManualDialog(activity: SMSActivate, manualStep: Int?) {
        if (manualStep == null) {
            try {
                bottomSheetFragmentManual.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                toast.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            bottomSheetFragmentManual = ManualTutorialFragment().setTutorialType(manualStep)
            bottomSheetFragmentManual.show(
                    supportFragmentManager,
                    "BottomFragmentDialogManual"
            )
            bottomSheetFragmentManual.setStyle(
                    DialogFragment.STYLE_NORMAL,
                    R.style.BottomSheetDialogStyle
            )
        }
    }

    /**
     * States: 1 opens private favorites, 2 opens non-private ones, 0 closes the sheet, 3 is idle
     * and does nothing.
     */
    private fun handleFavoritesState(activity: SMSActivate, isPrivate: Int?) {
        when (isPrivate) {
            1 -> activity.showFavoritesDialog(true)
            2 -> activity.showFavoritesDialog(false)
            0 -> {
                try {
                    bottomSheetFragmentFavorites.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Resetting to 3 marks the event as consumed. This setValue re-runs this observer with 3,
        // and the guard stops it from resetting again, so there is no loop.
        if (isPrivate != 3) activity.smsActivateViewModel.favoritesState.value = 3
    }

    /**
     * A null value does nothing. Otherwise the sheet is toggled as in showSortListDialog, and the
     * value is reset to null so it is not handled again. A null nameService or phoneNumber throws
     * before the toggle; a null smsText is sent as an empty string.
     */
    private fun showSettingsActivationDialog(activity: SMSActivate, activationNumber: ActivationNumber?) {
        if (activationNumber != null) {
            val idActivation = activationNumber.id
            val data = activationNumber.data.toString()
            val nameService = activationNumber.nameService!!
            val idService = activationNumber.idService
            val idCountry = activationNumber.idCountry
            val numberPhone = activationNumber.phoneNumber!!
            val isForwardService = activationNumber.forwardService

            val smsText = activationNumber.smsText ?: ""

            if (!activity.settingsActivationFragment.isAdded) {
                val fragment = SettingsActivationFragment()
                val bundle = Bundle()
                bundle.putInt("id_activation", idActivation)
                bundle.putString("data", data)
                bundle.putInt("id_country", idCountry)
                bundle.putString("id_service", idService)
                bundle.putString("name_service", nameService)
                bundle.putString("sms_text", smsText)
                bundle.putBoolean("is_forward_service", isForwardService)
                bundle.putLong("number_phone", numberPhone)
                fragment.arguments = bundle

                activity.settingsActivationFragment = fragment
                fragment.show(
                        activity.supportFragmentManager,
                        "BottomFragmentDialogSettingsActivation"
                )
                activity.settingsActivationFragment.setStyle(
                        DialogFragment.STYLE_NORMAL,
                        R.style.BottomSheetDialogStyle
                )
            } else {
                activity.settingsActivationFragment.dismiss()
            }
            smsActivateViewModel.settingsActivation.value = null
        }
    }

    /**
     * Builds a dialog for adding a note to an activation. A null value does nothing, and the value
     * is reset to null once the dialog is shown.
     */
    private fun showAddMarkerDialog(activity: SMSActivate, markerInformation: Data.ObjectMarkerNote?) {
        if (markerInformation != null) {
            // Shared by the closures below: a color block click updates it and copies that block's
            // background onto the preview button, and save reads it; it starts at 1 so saving
            // without choosing uses the same id.
            var idMarker = 1

            val alertLayoutAddMarker = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_add_marker, null)

            alertLayoutAddMarker.findViewById<LinearLayout>(R.id.block_color_marker_1).setOnClickListener {
                alertLayoutAddMarker.findViewById<Button>(R.id.color_note_marker).background = alertLayoutAddMarker.findViewById<ImageView>(R.id.button_color_marker_1).background
                idMarker = 1
            }
            alertLayoutAddMarker.findViewById<LinearLayout>(R.id.block_color_marker_2).setOnClickListener {
                alertLayoutAddMarker.findViewById<Button>(R.id.color_note_marker).background = alertLayoutAddMarker.findViewById<ImageView>(R.id.button_color_marker_2).background
                idMarker = 2
            }
            alertLayoutAddMarker.findViewById<LinearLayout>(R.id.block_color_marker_3).setOnClickListener {
                alertLayoutAddMarker.findViewById<Button>(R.id.color_note_marker).background = alertLayoutAddMarker.findViewById<ImageView>(R.id.button_color_marker_3).background
                idMarker = 3
            }

            val editTextAddMarker = alertLayoutAddMarker.findViewById<EditText>(R.id.edit_text_add_marker)
            editTextAddMarker.addTextChangedListener(
                MarkerTextWatcher(alertLayoutAddMarker)
            )

            // An empty note keeps the dialog open and shows a warning toast. Otherwise idMarker is
            // matched against each MarkerTypeColor's id, with GREEN as fallback, and the note is
            // sent with the activation id widened to Long.
            alertLayoutAddMarker.findViewById<Button>(R.id.button_save_marker).setOnClickListener {
                val noteText = alertLayoutAddMarker.findViewById<EditText>(
                    R.id.edit_text_add_marker
                ).editableText.toString()
                if (noteText.isNotEmpty()) {
                    val color: MarkerTypeColor = when (idMarker) {
                        MarkerTypeColor.GREEN.id -> MarkerTypeColor.GREEN
                        MarkerTypeColor.BLUE.id -> MarkerTypeColor.BLUE
                        MarkerTypeColor.RED.id -> MarkerTypeColor.RED
                        else -> MarkerTypeColor.GREEN
                    }

                    val idActivation: Long = markerInformation.idActivation.toLong()

                    activity.smsActivateViewModel.addMarkerNote(idActivation, color, noteText)

                    activity.smsActivateViewModel.toastResource.value = R.string.toast_add_note
                    // The click handler reads alertDialogAddMarker when the user clicks, by which
                    // time the assignment below has already run.
                    activity.alertDialogAddMarker.cancel()
                } else {
                    activity.smsActivateViewModel.toastResource.value =
                            R.string.toast_not_add_note
                }
            }

            activity.alertDialogAddMarker =
                    AlertDialog.Builder(activity).create()
            activity.alertDialogAddMarker.setView(alertLayoutAddMarker)
            activity.alertDialogAddMarker.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            activity.alertDialogAddMarker.show()

            smsActivateViewModel.addMarker.value = null
        }
    }

    /**
     * Shows an error dialog that cannot be cancelled by back or outside taps, only closed with its
     * OK button. Type 1 fills both text views with its specific texts; any other type leaves the
     * left text empty and uses the generic message. The value is reset to null afterwards.
     */
    private fun showOopsDialog(activity: SMSActivate, errorType: Int?) {
        if (errorType != null) {
            activity.hideBottomSheet()

            val alertLayout = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_oops, null)

            alertLayout.findViewById<TextView>(R.id.text_l).text = when {
                errorType == 1 -> {
                    activity.getString(R.string.error_service_whatsapp)
                }
                else -> {
                    ""
                }
            }

            // For type 1 the text is three resources joined, and only the middle one is colored.
            // Example: a first part of 10 chars and a middle of 8 give a span from 10 to 18.
            val spannable: SpannableString = when {
                errorType == 1 -> {
                    val whatsAppOne = this.getString(R.string.error_service_whatsapp_2)
                    val whatsAppTwo = whatsAppOne + activity.getString(R.string.feedback_tg)
                    val text = whatsAppTwo + activity.getString(R.string.error_service_whatsapp_3)
                    val spannable = SpannableString(text)
                    spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorAccent)), whatsAppOne.length, whatsAppTwo.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    spannable
                }
                else -> {
                    SpannableString(this.getString(R.string.error_service_oops))
                }
            }

            alertLayout.findViewById<TextView>(R.id.text_r).text = spannable
            val builder = AlertDialog.Builder(activity).create()
            builder.setCancelable(false)

            alertLayout.findViewById<Button>(R.id.ok_button).setOnClickListener {
                builder.cancel()
            }

            // Tapping the right text closes the dialog and opens a view intent restricted to one
            // package; if starting it throws, a store page for that package is opened instead.
            alertLayout.findViewById<TextView>(R.id.text_r).setOnClickListener {
                val msg = alertLayout.findViewById<TextView>(R.id.text_r).text
                if (msg.isNotEmpty()) {
                    builder.cancel()
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/ExampleSupportBot"))
                        intent.setPackage("org.telegram.messenger")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        activity.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.telegram.messenger"))
                        )
                        e.printStackTrace()
                    }
                }
            }

            builder.setView(alertLayout)
            builder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            builder.show()

            smsActivateViewModel.errorDialog.value = null
        }
    }

    /**
     * True builds and shows a new cancelable dialog whose button opens this app's store page,
     * falling back to a web download when no activity handles that URI. False cancels the last one
     * shown, and the catch covers none ever shown.
     */
    private fun showUpdateAppDialog(activity: SMSActivate, isUpdateAvailable: Boolean) {
        if (isUpdateAvailable) {
            val alertLayoutUpdateApp = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_update_app, null)
            alertLayoutUpdateApp.findViewById<Button>(R.id.button_update_enter).setOnClickListener {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (anfe: ActivityNotFoundException) {
                    activity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/assets/app-v1.2.apk?utm_source=application_apk&utm_medium=main_page&utm_campaign=application_apk"))
                    )
                }
            }
            activity.alertDialogUpdateApp = AlertDialog.Builder(activity).create()
            activity.alertDialogUpdateApp.setCancelable(true)
            activity.alertDialogUpdateApp.setView(alertLayoutUpdateApp)
            activity.alertDialogUpdateApp.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            activity.alertDialogUpdateApp.show()
        } else {
            try {
                activity.alertDialogUpdateApp.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A non-null number opens a dialog titled with it; null dismisses the last one, with the catch
     * covering none shown.
     */
    private fun showNumberChangeDialog(activity: SMSActivate, longNumber: Long?) {
        if (longNumber != null) {
            val strNumber: Long = longNumber
            val alertLayoutChangeNumber = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_change_number, null)
            val numberChangeTitle = alertLayoutChangeNumber.findViewById<TextView>(R.id.number_change_title)
            numberChangeTitle.text = activity.getString(R.string.menuActivation) + ": " + strNumber
            alertLayoutChangeNumber.findViewById<Button>(R.id.button_number_change_enter).setOnClickListener {
                // The masked field's raw digits get a leading "7". Example: rawText "1234567890"
                // gives "71234567890", length 11, which passes; fewer digits give an
                // invalid-number toast, and a match with the stored user phone gives the
                // same-number toast.
                val newPhoneString =
                    "7" + alertLayoutChangeNumber.findViewById<MaskedEditText>(R.id.phone_settings).rawText
                val userPhone = activity.systemAuthorization.getPhone()

                if (newPhoneString.length < 11) {
                    activity.showToast(
                            R.string.invalid_number
                    )
                } else if (newPhoneString != userPhone) {
                    // Only here is the dialog dismissed, after the old and new numbers are handed
                    // to the ViewModel.
                    val newPhone = newPhoneString.toLong()
                    activity.smsActivateViewModel.changeActivationNumber(strNumber, newPhone)
                    activity.alertDialogChangeNumber.dismiss()
                } else {
                    activity.showToast(R.string.same_phone_number)
                }
            }
            activity.alertDialogChangeNumber = AlertDialog.Builder(activity).create()
            activity.alertDialogChangeNumber.setCancelable(true)
            activity.alertDialogChangeNumber.setView(alertLayoutChangeNumber)
            activity.alertDialogChangeNumber.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            activity.alertDialogChangeNumber.show()
        } else {
            try {
                activity.alertDialogChangeNumber.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The Boolean is ignored; every emission hides the main bottom sheet.
     */
    private fun refreshState(activity: SMSActivate, needRefreshed: Boolean) {
        activity.hideBottomSheet()
    }

    /**
     * True creates and shows a new non-cancelable loading dialog and stores it; false dismisses
     * the dialog last stored, and the catch covers none created.
     */
    private fun showLoadingDialog(activity: SMSActivate, isVisible: Boolean) {
        if (isVisible) {
            val alertLayoutLoading = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_loading, null)
            activity.mAlertDialog = AlertDialog.Builder(activity).create()
            activity.mAlertDialog.setCancelable(false)
            activity.mAlertDialog.setView(alertLayoutLoading)
            activity.mAlertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            activity.mAlertDialog.show()
        } else {
            try {
                activity.mAlertDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on every badKey emission, whatever the Boolean. It clears the global config and the
     * stored authorization and closes the open sheets. The no-auth screen is started with "badKey"
     * = true before finishAffinity, so the task still has that screen once this one closes.
     */
    private fun logOutAndRestart(activity: SMSActivate, logOut: Boolean) {
        AppConfig.clear()
        val systemAuthorization = SystemAuthorization()
        systemAuthorization.init(activity)
        systemAuthorization.clear()

        activity.hideBottomSheet()
        activity.hideSmsHistory()
        activity.hideActivationHistory()

        val intent = Intent(activity, SMSActivateNoAuthActivity::class.java)
        intent.putExtra("badKey", true)
        ContextCompat.startActivity(activity, intent, null)
        activity.viewModelStore.clear()
        activity.finishAffinity()
    }

    /**
     * A null id is ignored; otherwise the id is saved as a string through SystemAuthorization and
     * as a Long in AppConfig.
     */
    private fun onAccountIdChanged(activity: SMSActivate, newAccountId: Long?) {
        if (newAccountId != null) {
            val accountIdString = newAccountId.toString()
            activity.systemAuthorization.setAccountId(accountIdString)
            AppConfig.accountId = newAccountId
        }
    }

    /**
     * Hides the other tab and shows the chosen one in a single transaction, and returning true
     * lets the bar mark the item selected. Any other item id returns false and changes nothing.
     */
    private fun handleNavigationItem(activity: SMSActivate, item: MenuItem): Boolean {
        val transaction: FragmentTransaction
        val selectedFragment: Fragment
        when (item.itemId) {
            R.id.navigation_activation -> {
                transaction = activity.fragmentManager.beginTransaction()
                    .hide(activity.rentFragment)
                selectedFragment = activity.activationFragment
            }
            R.id.navigation_rent -> {
                transaction = activity.fragmentManager.beginTransaction()
                    .hide(activity.activationFragment)
                selectedFragment = activity.rentFragment
            }
            else -> return false
        }
        transaction
            .show(selectedFragment)
            .commit()
        return true
    }
}
