/*
 * Runs the settings screen, which edits the account phone number, several stored switches and the
 * app theme, and links to the tutorial, feedback, update and main screens. onCreate initializes
 * SystemAuthorization and SystemSettings with this context, fills the views from them, and then
 * attaches the listeners that write changes back. A number change starts in onSaveNumberClick: it
 * validates the number, shows a loading dialog and calls the view model on an IO coroutine. The
 * view model reports the outcome through the phoneNumberResult observer, and onNumberChangeResult
 * then updates the stored number and closes the dialog. Toasts appear only while the visible flag,
 * set in onStart and cleared in onStop, is true.
 */
package ru.galrinia.smsactivate.activity.settingActivity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import br.com.sapereaude.maskedEditText.MaskedEditText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.client.core.ui.main.SMSActivateViewModel
import p.b.a.h.AppConfig
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization
import p.b.a.i.c.SystemSettings

import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.activity.settingActivity.updateActivity.UpdateActivity
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms

class SettingsActivity : AppCompatActivity() {
    private lateinit var smsActivateViewModel: SMSActivateViewModel
    private lateinit var systemAuthorization: SystemAuthorization

    /**
     * Assigned only when a number change starts; dismissLoadingDialog catches the exception raised
     * if a result arrives before this was ever set.
     */
    private lateinit var mAlertDialog : AlertDialog
    /**
     * True between onStart and onStop; showToast creates no new toast while it is false.
     */
    private var visible : Boolean = true
    /**
     * Unset until the first toast, so the first cancel() in showToast or onPause throws, and that
     * exception is caught.
     */
    private lateinit var toast: Toast

    /**
     * Runs the normal back handling and then opens SMSActivate explicitly.
     */
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
        ContextCompat.startActivity(this@SettingsActivity, Intent(this@SettingsActivity, SMSActivate::class.java), null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        // ViewModelProvider(this) scopes the view model to this activity.
        smsActivateViewModel = ViewModelProvider(this).get(SMSActivateViewModel::class.java)

        systemAuthorization = SystemAuthorization()
        // init(this) must run before phone is read below.
        systemAuthorization.init(this)
        val systemSettings = SystemSettings()
        systemSettings.init(this)

        findViewById<TextView>(R.id.version_text).text = getString(R.string.version_text)  + "2.0"

        // The stored number starts with the country digit, the masked field shows the rest
        var buf = ""
        // phone!! throws if phone is null; an empty string leaves the field blank instead.
        if (systemAuthorization.phone!!.isNotEmpty()) {
            findViewById<MaskedEditText>(R.id.phone_settings).setText( systemAuthorization.phone!!.substring(1, systemAuthorization.phone!!.length) )
        } else
            findViewById<MaskedEditText>(R.id.phone_settings).setText(buf)

        // The loaded value reaches the field through onPhoneNumberLoaded once the observer below
        // is registered, replacing the text set above.
        smsActivateViewModel.loadPhoneNumber()

        findViewById<SwitchCompat>(R.id.switch_settings_auto_transition_number).isChecked =
            systemSettings.autoTransitionNumber!!
        // Defaults to true when the key has never been written.
        findViewById<SwitchCompat>(R.id.switch_stop_service_push).isChecked =
            systemSettings.preferences!!.getBoolean("stopServicePush", true)
        findViewById<SwitchCompat>(R.id.switch_settings_auto_two_sms).isChecked = systemSettings.autoTwoSms!!

        // 0 - system theme, 1 - day theme, 2 - night theme
        when (systemSettings.theme!!) {
            // A theme value other than 0, 1 or 2 matches no branch, so the radio buttons and label
            // keep their layout state.
            0 -> {
                findViewById<RadioButton>(R.id.night_theme_button).isChecked = false
                findViewById<RadioButton>(R.id.day_theme_button).isChecked = false
                findViewById<RadioButton>(R.id.system_theme_button).isChecked = true
                findViewById<TextView>(R.id.dark_theme_text).text = getText(R.string.systemTheme)
            }

            1 -> {
                findViewById<RadioButton>(R.id.day_theme_button).isChecked = true
                findViewById<RadioButton>(R.id.night_theme_button).isChecked = false
                findViewById<RadioButton>(R.id.system_theme_button).isChecked = false
                findViewById<TextView>(R.id.dark_theme_text).text = getText(R.string.dayTheme)
            }

            2 -> {
                findViewById<RadioButton>(R.id.day_theme_button).isChecked = false
                findViewById<RadioButton>(R.id.night_theme_button).isChecked = true
                findViewById<RadioButton>(R.id.system_theme_button).isChecked = false
                findViewById<TextView>(R.id.dark_theme_text).text = getText(R.string.nightTheme)
            }
        }

        smsActivateViewModel.phoneNumber.observe(this, ::onPhoneNumberLoaded)
        smsActivateViewModel.phoneNumberResult.observe(this, ::onNumberChangeResult)

        findViewById<TextView>(R.id.hint_number_phone).setOnClickListener(::onHintNumberClick)
        findViewById<ImageButton>(R.id.save_number_phone).setOnClickListener(::onSaveNumberClick)

        // The switches get their isChecked state before any listener is attached, so that initial
        // state is not written back to preferences.
        findViewById<SwitchCompat>(R.id.switch_settings_auto_transition_number)
            .setOnCheckedChangeListener { _: CompoundButton, b: Boolean ->
                val preferences = systemSettings.preferences!!
                preferences.edit().putBoolean("autoTransitionNumber", b).apply()
            }

        findViewById<SwitchCompat>(R.id.switch_settings_auto_two_sms).setOnCheckedChangeListener {
                _: CompoundButton, b: Boolean ->
            val preferences = systemSettings.preferences!!
            preferences.edit().putBoolean("autoTwoSms", b).apply()
        }

        // Checked stores true and starts ServicePushSms as a foreground service with
        // AppConfig.apiKey as "inputExtra"; unchecked stores false and stops it, so the stored
        // flag is true while the service should run.
        findViewById<SwitchCompat>(R.id.switch_stop_service_push).setOnCheckedChangeListener {
            _: CompoundButton, isActivated: Boolean ->
            if (isActivated) {
                val preferences = systemSettings.preferences!!
                preferences.edit().putBoolean("stopServicePush", true).apply()

                val serviceIntent = Intent(this, ServicePushSms::class.java)
                serviceIntent.putExtra("inputExtra", AppConfig.apiKey)
                ContextCompat.startForegroundService(this, serviceIntent)
            } else {
                val preferences = systemSettings.preferences!!
                preferences.edit().putBoolean("stopServicePush", false).apply()
                stopService(Intent(this, ServicePushSms::class.java))
            }
        }

        findViewById<LinearLayout>(R.id.tutorial_click).setOnClickListener(::onTutorialClick)
        findViewById<LinearLayout>(R.id.feedback_click).setOnClickListener(::onFeedbackClick)
        findViewById<LinearLayout>(R.id.update_click).setOnClickListener(::onUpdateClick)

        // Each theme button saves its code and applies the night mode at once; AppCompat may
        // recreate the activity to apply it.
        findViewById<RadioButton>(R.id.system_theme_button).setOnClickListener {
            systemSettings.theme = 0
            findViewById<TextView>(R.id.dark_theme_text).text = getText(R.string.systemTheme)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
        findViewById<RadioButton>(R.id.day_theme_button).setOnClickListener {
            systemSettings.theme = 1
            findViewById<TextView>(R.id.dark_theme_text).text = getText(R.string.dayTheme)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        findViewById<RadioButton>(R.id.night_theme_button).setOnClickListener {
            systemSettings.theme = 2
            findViewById<TextView>(R.id.dark_theme_text).text = getText(R.string.nightTheme)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }

        findViewById<ImageView>(R.id.button_settings_back).setOnClickListener(::onBackClick)
    }

    /**
     * A null value is ignored. For 79001234567 the field shows "9001234567" and the full string is
     * stored as phone.
     */
    private fun onPhoneNumberLoaded(phoneNumber: Long?) {
        phoneNumber?.let {
            val number = it.toString()
            findViewById<MaskedEditText>(R.id.phone_settings)
                .setText(number.substring(1, number.length))
            systemAuthorization.phone = number
        }
    }

    /**
     * Both outcomes close the loading dialog and show a toast. On success, rawText "9001234567"
     * becomes phone "79001234567" and AppConfig.currentPhoneNumber 79001234567.
     */
    private fun onNumberChangeResult(success: Boolean) {
        val toastTextId: Int

        if (success) {
            systemAuthorization.phone = "7" + findViewById<MaskedEditText>(R.id.phone_settings).rawText
            AppConfig.currentPhoneNumber = ("7" + findViewById<MaskedEditText>(R.id.phone_settings).rawText).toLong()

            toastTextId = R.string.ok_number
            dismissLoadingDialog()
        } else {
            toastTextId = R.string.number_change_error
            dismissLoadingDialog()
        }

        showToast(toastTextId)
    }

    /**
     * The "7" prefix plus rawText must be at least 11 characters: nine typed digits give 10 and
     * are rejected. A number equal to the stored phone sends no request.
     */
    private fun onSaveNumberClick(view: View) {
        val newNumber = "7" + findViewById<MaskedEditText>(R.id.phone_settings).rawText
        val currentNumber = systemAuthorization.phone

        if (newNumber.length < 11) {
            showToast(R.string.invalid_number)
            return
        }

        if (newNumber != currentNumber) {
            val dialogLoadingView = LayoutInflater.from(this).inflate(
                R.layout.alert_dialog_loading,
                null
            )
            val pText: TextView = dialogLoadingView.findViewById(R.id.text_l)
            pText.text = getString(R.string.changing_the_number)

            // create() returns the AlertDialog directly; it is not cancelable, so only
            // dismissLoadingDialog closes it.
            val builder = AlertDialog.Builder(this).create()
            mAlertDialog = builder
            builder.setCancelable(false)

            mAlertDialog.setView(dialogLoadingView)
            val window = mAlertDialog.window

            window?.let {
                // Color 0 is fully transparent, so only the inflated loading layout is visible.
                it.setBackgroundDrawable(ColorDrawable(0))
            }

            mAlertDialog.show()

            val viewModel = smsActivateViewModel
            val number = newNumber.toLong()
            // The call runs off the main thread in a new scope that is never cancelled here; its
            // outcome returns only through the phoneNumberResult observer.
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.changeNumber(number)
            }
        } else {
            showToast(R.string.same_phone_number)
        }
    }

    /**
     * Same as onBackPressed, but also finishes this activity.
     */
    private fun onBackClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
        ContextCompat.startActivity(this@SettingsActivity, Intent(this@SettingsActivity, SMSActivate::class.java), null)
        finish()
    }

    /**
     * Focuses the phone field and asks the input method to show the keyboard for it.
     */
    private fun onHintNumberClick(view: View) {
        findViewById<MaskedEditText>(R.id.phone_settings).requestFocus()
        val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.showSoftInput(findViewById<MaskedEditText>(R.id.phone_settings), InputMethodManager.SHOW_IMPLICIT)
    }

    private fun onTutorialClick(view: View) {
        ContextCompat.startActivity(this@SettingsActivity, Intent(this@SettingsActivity, SettingsTutorial::class.java), null)
    }

    private fun onFeedbackClick(view: View) {
        ContextCompat.startActivity(this@SettingsActivity, Intent(this@SettingsActivity, SettingsFeedback::class.java), null)
    }

    private fun onUpdateClick(view: View) {
        ContextCompat.startActivity(this@SettingsActivity, Intent(this@SettingsActivity, UpdateActivity::class.java), null)
    }

    /**
     * Catches the case where mAlertDialog was never assigned.
     */
    private fun dismissLoadingDialog() {
        try {
            mAlertDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels the previous toast so messages replace each other rather than queue; while the
     * screen is stopped the old toast is still cancelled but nothing new is shown.
     */
    private fun showToast(textId: Int) {
        try {
            toast.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (visible) {
            toast = Toast.makeText(this, getText(textId), Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Cancels a pending toast so it does not stay up over other screens.
     */
    override fun onPause() {
        try {
            toast.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onStart() {
        visible = true
        super.onStart()
    }

    override fun onStop() {
        visible = false
        super.onStop()
    }
}
