/*
 * One-time bottom sheet whose OK button records that it was seen and then closes it. The flag
 * "IsUpdateShow2.0" is written to the SystemSettings preferences after init has been given the
 * context.
 */
package app.client.core.ui.main.dialogs.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import p.b.a.i.c.SystemSettings
import ru.galrinia.smsactivate.R

/**
 * "What's new in 2.0", shown once: closing it stores "IsUpdateShow2.0".
 */
class NewInUpdateFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_new_in_update, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.button_new_in_update_ok).setOnClickListener {
            val systemSettings = SystemSettings()
            systemSettings.init(requireContext())
            // apply writes asynchronously, so dismiss does not wait for the disk.
            systemSettings.preferences.edit().putBoolean("IsUpdateShow2.0", true).apply()
            dismiss()
        }
    }
}
