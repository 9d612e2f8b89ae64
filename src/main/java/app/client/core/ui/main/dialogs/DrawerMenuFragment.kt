/*
 * Bottom-sheet menu whose rows each start one activity and then close the sheet. onViewCreated
 * binds five rows through the private open helper, which pairs a view id from sheet_drawer_menu
 * with the activity class to launch. Adding a menu entry therefore means one more open call plus a
 * matching view in the layout.
 */
package app.client.core.ui.main.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.activity.addMoneyActivity.AddMoneyActivity
import ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling.GooglePlayBillingActivity
import ru.galrinia.smsactivate.activity.historyActivity.activationHistory.HistoryActivationActivity
import ru.galrinia.smsactivate.activity.historyActivity.rentHistory.HistoryRentActivity
import ru.galrinia.smsactivate.activity.settingActivity.SettingsActivity

/**
 * The app menu: settings, the two histories, adding money and the Google Play top-up.
 */
class DrawerMenuFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_drawer_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        open(view, R.id.menu_settings, SettingsActivity::class.java)
        open(view, R.id.menu_history_activation, HistoryActivationActivity::class.java)
        open(view, R.id.menu_history_rent, HistoryRentActivity::class.java)
        open(view, R.id.menu_add_money, AddMoneyActivity::class.java)
        open(view, R.id.menu_google_play, GooglePlayBillingActivity::class.java)
    }

    /**
     * The id must exist in the inflated layout, or the setOnClickListener call fails on a null
     * view. Inside the click, dismiss runs after startActivity, so the menu is already gone when
     * the user comes back.
     */
    private fun open(view: View, id: Int, activity: Class<*>) {
        view.findViewById<View>(id).setOnClickListener {
            startActivity(Intent(requireContext(), activity))
            dismiss()
        }
    }
}
