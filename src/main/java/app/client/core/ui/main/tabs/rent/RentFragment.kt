/*
 * Rent tab that lists the user's rents and posts user actions on the activity-scoped
 * SMSActivateViewModel. The header buttons open the drawer, the sort sheet (sortList 2) or the
 * rent manual. Tapping a row posts it as rentSmsHistory so the host can open its SMS sheet. The
 * list is rebuilt on every rents change, and a second observer turns a true refreshRent into a
 * single call to requestRentData.
 */
package app.client.core.ui.main.tabs.rent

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

/**
 * The rent tab: the user's current rents; a rent opens its SMS history.
 */
class RentFragment : Fragment() {

    /**
     * Null until setListener runs; while it is null, the menu button does nothing.
     */
    private var listener: ActivationListener? = null

    fun setListener(listener: ActivationListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rent, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity())[SMSActivateViewModel::class.java]

        view.findViewById<Button>(R.id.button_rent_menu).setOnClickListener { listener?.openDrawerMenu() }
        view.findViewById<Button>(R.id.button_rent_sort).setOnClickListener { viewModel.sortList.value = 2 }
        view.findViewById<Button>(R.id.button_rent_manual).setOnClickListener {
            viewModel.manualStep.value = AuthorizationErrorType.RENT.value
        }

        val list = view.findViewById<LinearLayout>(R.id.list_rent)
        viewModel.rents.observe(viewLifecycleOwner) { rents ->
            list.removeAllViews()
            for (rent in rents) {
                // The root of item_rent must be a TextView, or this cast throws.
                val item = layoutInflater.inflate(R.layout.item_rent, list, false) as TextView
                item.text = "${rent.nameService}\n+${rent.phone}"
                item.setOnClickListener { viewModel.rentSmsHistory.value = rent }
                list.addView(item)
            }
        }
        // A refresh asked for (a notification opened this tab) reloads the rents once.
        viewModel.refreshRent.observe(viewLifecycleOwner) { refresh ->
            if (refresh) {
                // Resetting to false before the request means the observer, fired again by this
                // set, sees false and does not request a second time.
                viewModel.refreshRent.value = false
                viewModel.requestRentData()
            }
        }
    }
}
