/*
 * Bottom sheet with two sort buttons that act on the list of the tab named by the
 * "original_fragment" argument. sortList values 1 and 2 are what the activation and rent tabs post
 * to ask for this sheet. Each button asks SMSActivateViewModel to sort, then sets sortList back to
 * 0.
 */
package app.client.core.ui.main.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.ViewModelProvider

import app.client.core.ui.main.SMSActivateViewModel

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.galrinia.smsactivate.R

/**
 * Sorts the list of the tab that asked ("original_fragment") by date or by service name.
 */
class SortListServiceFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_sort_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val originalFragment = requireArguments().getInt("original_fragment")
        val viewModel = ViewModelProvider(requireActivity())[SMSActivateViewModel::class.java]
        view.findViewById<Button>(R.id.button_sort_date).setOnClickListener {
            // The boolean picks the key: false sorts by date, true by service name.
            viewModel.sortBy(originalFragment, false)
            viewModel.sortList.value = 0
        }
        view.findViewById<Button>(R.id.button_sort_name).setOnClickListener {
            viewModel.sortBy(originalFragment, true)
            viewModel.sortList.value = 0
        }
    }
}
