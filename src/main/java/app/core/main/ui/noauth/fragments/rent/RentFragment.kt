/*
 * Guest rent tab built like the services tab: it lists the English names of the countries in the
 * local database. Any row tap or the menu button goes to the NoAuthListener host, which asks for
 * sign-in or opens the drawer. The query runs on an IO coroutine, and addAll runs on the main
 * thread because the adapter feeds the UI.
 */
package app.core.main.ui.noauth.fragments.rent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.core.main.ui.noauth.listener.NoAuthListener
import app.sms.activate.model.repository.AppDatabaseHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.galrinia.smsactivate.R

/**
 * Guest rent tab: the countries of the stored catalogue. Renting needs a sign-in.
 */
class RentFragment : Fragment() {

    /**
     * Null until setListener runs; taps then do nothing.
     */
    private var listener: NoAuthListener? = null

    fun setListener(listener: NoAuthListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_rent_no_auth, container, false)
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        val list = view.findViewById<ListView>(R.id.list_countries_rent_no_auth)
        list.adapter = adapter
        // The tapped position is ignored; every country leads to the same sign-in dialog.
        list.setOnItemClickListener { _, _, _, _ -> listener?.showAuthorizationDialog() }
        view.findViewById<View>(R.id.button_menu_rent_no_auth).setOnClickListener { listener?.hideKeyboardAndOpenDrawer() }

        val application = requireActivity().application
        CoroutineScope(Dispatchers.IO).launch {
            val names = AppDatabaseHolder.getDatabase(application).countryDao.getAll().map { it.nameEn }
            withContext(Dispatchers.Main) { adapter.addAll(names) }
        }
        return view
    }
}
