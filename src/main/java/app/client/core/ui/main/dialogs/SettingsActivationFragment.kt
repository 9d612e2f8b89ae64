/*
 * Bottom sheet for one activation that lets the user finish or cancel it through the shared
 * SMSActivateViewModel. It reads the service name, phone number, SMS text and activation id from
 * its arguments. It registers itself on the hosting SMSActivate activity so that activity can
 * close it once the new status is set; hosting it in any other activity fails the cast.
 */
package app.client.core.ui.main.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import app.client.core.ui.main.SMSActivateViewModel

import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate

/**
 * Settings of one activation: finish it or cancel it.
 */
class SettingsActivationFragment : BottomSheetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_settings_activation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        val viewModel = ViewModelProvider(requireActivity())[SMSActivateViewModel::class.java]
        // closeBottomSheet (after the status is set) closes this sheet
        (requireActivity() as SMSActivate).bottomSheetFragment = this

        view.findViewById<TextView>(R.id.settings_activation_info).text =
            "${arguments.getString("name_service")}\n+${arguments.getLong("number_phone")}\n${arguments.getString("sms_text")}"
        // true marks the activation finished and false cancelled; both buttons send the same
        // "id_activation" argument.
        view.findViewById<Button>(R.id.button_activation_finish).setOnClickListener {
            viewModel.setActivationStatus(arguments.getInt("id_activation"), true)
        }
        view.findViewById<Button>(R.id.button_activation_cancel).setOnClickListener {
            viewModel.setActivationStatus(arguments.getInt("id_activation"), false)
        }
    }
}
