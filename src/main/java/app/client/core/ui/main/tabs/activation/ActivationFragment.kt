/*
 * Tab that lists the user's activations and turns every button press into a value posted on the
 * activity-scoped SMSActivateViewModel, which the hosting screen observes to open the matching
 * sheet or step. The header buttons open the drawer through the listener, or ask for favourites
 * (favoritesState 1), the sort sheet (sortList 1) or the manual. Each time activations changes,
 * the list is rebuilt from scratch. Each row's buttons post that row's activation, a note marker
 * or its id.
 */
package app.client.core.ui.main.tabs.activation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.client.core.ui.main.SMSActivateViewModel
import app.client.core.ui.main.listener.ActivationListener

import p.b.a.d.AuthorizationErrorType
import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.data.Data

/**
 * The activation tab: the user's current activations, each with its SMS, settings, note and
 * number controls.
 */
class ActivationFragment : Fragment() {

    /**
     * Set by the host through setListener; while it is null, the menu button does nothing.
     */
    private var listener: ActivationListener? = null

    fun setListener(listener: ActivationListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_activation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity())[SMSActivateViewModel::class.java]

        view.findViewById<Button>(R.id.button_activation_menu).setOnClickListener { listener?.openDrawerMenu() }
        view.findViewById<Button>(R.id.button_activation_favorites).setOnClickListener { viewModel.favoritesState.value = 1 }
        view.findViewById<Button>(R.id.button_activation_sort).setOnClickListener { viewModel.sortList.value = 1 }
        view.findViewById<Button>(R.id.button_activation_manual).setOnClickListener {
            viewModel.manualStep.value = AuthorizationErrorType.ACTIVATION.value
        }

        val list = view.findViewById<LinearLayout>(R.id.list_activation)
        viewModel.activations.observe(viewLifecycleOwner) { activations ->
            list.removeAllViews()
            for (activation in activations) {
                val item = layoutInflater.inflate(R.layout.item_activation, list, false)
                // A null smsText gives an empty third line.
                item.findViewById<TextView>(R.id.text_activation_item).text =
                    "${activation.nameService}, ${viewModel.countryName(activation.idCountry)}\n+${activation.phoneNumber}\n${activation.smsText ?: ""}"
                item.findViewById<Button>(R.id.button_activation_sms).setOnClickListener {
                    viewModel.activationSmsHistory.value = activation
                }
                item.findViewById<Button>(R.id.button_activation_settings).setOnClickListener {
                    viewModel.settingsActivation.value = activation
                }
                item.findViewById<Button>(R.id.button_activation_note).setOnClickListener {
                    // The note starts with no marker (null) and an empty user note; a null service
                    // name becomes "" and a null phone becomes 0.
                    viewModel.addMarker.value = Data.ObjectMarkerNote(
                        activation.id, activation.data.toString(), activation.nameService ?: "", activation.idService,
                        activation.idCountry, activation.phoneNumber ?: 0, activation.forwardService, null, ""
                    )
                }
                item.findViewById<Button>(R.id.button_activation_number).setOnClickListener {
                    // The int id is widened to Long for changeNumber.
                    viewModel.changeNumber.value = activation.id.toLong()
                }
                list.addView(item)
            }
        }
    }
}
