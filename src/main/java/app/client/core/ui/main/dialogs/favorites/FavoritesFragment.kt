/*
 * Bottom sheet listing the favourites loaded by SMSActivateViewModel.loadFavorites, one per line.
 * The secondary constructor stores "is_private" in the arguments, and the no-argument constructor
 * remains so the framework can recreate the sheet. The title then picks the private or the plain
 * string from that flag. Closing sets favoritesState to 0, the opposite of the 1 the activation
 * tab posts to open it.
 */
package app.client.core.ui.main.dialogs.favorites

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
 * The user's favourite activations. The flag is kept in the arguments, so a restored sheet has it.
 */
class FavoritesFragment() : BottomSheetDialogFragment() {

    constructor(isPrivate: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("is_private", isPrivate) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_sms_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity())[SMSActivateViewModel::class.java]
        view.findViewById<TextView>(R.id.sms_list_title).text = getString(
            if (requireArguments().getBoolean("is_private")) R.string.main_favorites_private else R.string.main_favorites
        )
        // An empty list leaves the text empty; unlike the SMS sheets, there is no placeholder
        // string.
        viewModel.favorites.observe(viewLifecycleOwner) { favorites ->
            view.findViewById<TextView>(R.id.sms_list_text).text = favorites.joinToString("\n")
        }
        viewModel.loadFavorites()
        view.findViewById<Button>(R.id.button_sms_list_close).setOnClickListener {
            viewModel.favoritesState.value = 0
        }
    }
}
