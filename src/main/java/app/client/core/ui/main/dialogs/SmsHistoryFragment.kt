/*
 * Shows the SMS texts of one rent number in a bottom sheet, sharing smsList and loadSms with the
 * activation SMS sheet through the activity-scoped SMSActivateViewModel. The title reads
 * "id_number_phone" as a string argument, and the load uses the int "id_number". The close button
 * clears rentSmsHistory rather than dismissing the sheet itself.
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

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.galrinia.smsactivate.R

/**
 * The SMS history of one rent number.
 */
class SmsHistoryFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_sms_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity())[SMSActivateViewModel::class.java]
        view.findViewById<TextView>(R.id.sms_list_title).text = "+${requireArguments().getString("id_number_phone")}"
        // No texts shows the no-SMS string; otherwise the texts are joined one per line.
        viewModel.smsList.observe(viewLifecycleOwner) { sms ->
            view.findViewById<TextView>(R.id.sms_list_text).text =
                if (sms.isEmpty()) getString(R.string.main_no_sms) else sms.joinToString("\n")
        }
        viewModel.loadSms(requireArguments().getInt("id_number"))
        view.findViewById<Button>(R.id.button_sms_list_close).setOnClickListener {
            viewModel.rentSmsHistory.value = null
        }
    }
}
