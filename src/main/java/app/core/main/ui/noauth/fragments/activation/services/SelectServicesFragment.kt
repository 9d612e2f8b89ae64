/*
 * Guest tab that shows the English names of the services stored in the local database and sends
 * every action to the NoAuthListener host. Tapping any row opens the sign-in dialog, and the menu
 * button hides the keyboard and opens the drawer. The names load on an IO coroutine and reach the
 * adapter on the main thread, so the list stays empty until the query returns.
 */
package app.core.main.ui.noauth.fragments.activation.services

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
 * Guest activation tab: the services of the stored catalogue. Buying needs a sign-in.
 */
class SelectServicesFragment : Fragment() {

    private var listener: NoAuthListener? = null

    fun setListener(listener: NoAuthListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_select_services_no_auth, container, false)
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        val list = view.findViewById<ListView>(R.id.list_services_no_auth)
        list.adapter = adapter
        // The tapped position is ignored; every service leads to the same sign-in dialog.
        list.setOnItemClickListener { _, _, _, _ -> listener?.showAuthorizationDialog() }
        view.findViewById<View>(R.id.button_menu_services_no_auth).setOnClickListener { listener?.hideKeyboardAndOpenDrawer() }

        // Taken before launch because requireActivity throws once the fragment is detached, which
        // can happen before the query ends.
        val application = requireActivity().application
        CoroutineScope(Dispatchers.IO).launch {
            val names = AppDatabaseHolder.getDatabase(application).serviceDao.getAll().map { it.nameServiceEn }
            withContext(Dispatchers.Main) { adapter.addAll(names) }
        }
        return view
    }
}
