/*
 * Hosts the signed-out screen. A bottom bar switches between the services and rent fragments, and
 * a side drawer plus a dialog let the user type an email. Either path sends the email through
 * submitEmail to the view model. A positive emailVerified result stores the email as
 * temporaryEmail, opens the password screen and finishes this activity. The view model's LiveData
 * also drives toasts and the tutorial bottom sheet. The resumed flag is cleared in onPause and set
 * in onResume, and the toast helpers read it to decide whether to show a toast.
 */
package ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder

import p.b.a.b.e.u0.p0.ManualTutorialFragment
import app.core.main.ui.noauth.SmsActivateNoAuthViewModel
import app.core.main.ui.noauth.listener.NoAuthListener
import app.core.main.ui.noauth.fragments.activation.services.SelectServicesFragment
import app.core.main.ui.noauth.fragments.rent.RentFragment
import p.b.a.d.AuthorizationErrorType
import p.b.a.i.c.SystemSettings

import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.activity.authorizationActivity.enterPassword.EnterPasswordActivity

/**
 * Implements NoAuthListener so that both fragments, which receive this activity through
 * setListener, can ask it to show the sign-in dialog or to open the drawer.
 */
class SMSActivateNoAuthActivity : AppCompatActivity() , NoAuthListener {

    /**
     * Assigned in onCreate, either from the fragment manager by tag or as a new instance, so it
     * never holds a duplicate of a restored fragment.
     */
    private lateinit var mRentFragmentNoAuth: RentFragment
    private lateinit var mSelectServicesFragmentNoAuth: SelectServicesFragment
    /**
     * Wall-clock milliseconds of the previous back press that did not close the drawer. Starting
     * at 0 means the first press always lands in the hint branch.
     */
    private var lastBackPressTime: Long = 0
    private lateinit var viewModel: SmsActivateNoAuthViewModel
    private lateinit var sDrawer: Drawer
    /**
     * Stays uninitialized until the first toast, which is why every cancel() on it is wrapped in a
     * try.
     */
    private lateinit var toast: Toast
    /**
     * Replaced on each showManualTutorial call, so only the most recent bottom sheet can be
     * dismissed through this field.
     */
    private lateinit var bottomSheetFragmentManualTutorial: ManualTutorialFragment
    private val fragmentManager = supportFragmentManager

    private lateinit var systemSettings: SystemSettings

    private var resumed = true

    /**
     * Does nothing when the result is false. Saving temporaryEmail lets the next onStart show the
     * link that skips straight to the password screen. finishAffinity also finishes activities
     * below this one in the task that share its affinity.
     */
    private fun onEmailVerified(email: String, result: Boolean) {
        if (result) {
            val enterPasswordIntent = Intent(this, EnterPasswordActivity::class.java)
            enterPasswordIntent.putExtra("Email", email)
            systemSettings.preferences!!.edit().putString("temporaryEmail", email).apply()
            ContextCompat.startActivity(this, enterPasswordIntent, null)
            sDrawer.closeDrawer()
            finish()
            onBackPressedDispatcher.onBackPressed()
            finishAffinity()
        }
    }

    /**
     * Reuses an email that was verified earlier, so no new request is sent to the view model. An
     * empty email only shows the hint.
     */
    private fun onEnterPasswordClick(temporaryEmail: String, view: View) {
        // The email was saved at onStart, so an email verified after that is not seen here until
        // the header is rebuilt.
        if (temporaryEmail.isNotEmpty()) {
            val enterPasswordIntent = Intent(this, EnterPasswordActivity::class.java)
            enterPasswordIntent.putExtra("Email", temporaryEmail)
            ContextCompat.startActivity(this, enterPasswordIntent, null)
            sDrawer.closeDrawer()
            finish()
            onBackPressedDispatcher.onBackPressed()
            finishAffinity()
        } else {
            showToastResource(R.string.incorrectAuthorizationHint)
        }
    }

    /**
     * Both fragments stay added and are only hidden or shown, so each keeps its state across tab
     * switches. Returning false for an unknown id tells the bar not to select that item.
     */
    private fun onBottomNavigationSelected(item: MenuItem): Boolean {
        val fragmentTransaction: FragmentTransaction

        when (item.itemId) {
            R.id.navigation_sms_no_auth -> {
                fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.hide(mRentFragmentNoAuth)
                fragmentTransaction.show(mSelectServicesFragmentNoAuth)
                fragmentTransaction.commit()
                return true
            }
            R.id.navigation_rent_no_auth -> {
                fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.hide(mSelectServicesFragmentNoAuth)
                fragmentTransaction.show(mRentFragmentNoAuth)
                fragmentTransaction.commit()
                return true
            }
            else ->  return false
        }
    }

    /**
     * Cancelling first lets a new message replace the current toast instead of queueing behind it.
     * The catch absorbs the uninitialized-property error on the first call.
     */
    private fun showToastMessage(message:String){
        try { toast.cancel() } catch (e: java.lang.Exception) {}
        // Toasts are dropped while paused. onPause clears this flag and onResume sets it again.
        if (resumed) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Old observers are removed before a new one is added, so repeated submissions do not stack
     * callbacks that each hold an earlier email.
     */
    fun submitEmail(editTextEmail: String) {
        if (editTextEmail.isNotEmpty()) {
            viewModel.submitEmail(editTextEmail)
            viewModel.emailVerified.removeObservers(this)
            viewModel.emailVerified.observe(this) {_result->
                onEmailVerified(editTextEmail, _result)
            }
        } else {
            showToastResource(R.string.incorrectAuthorizationHint)
        }
    }

    /**
     * Fills the field with emailDefault when it is non-empty. The button listener is attached
     * after show() on the same inflated view, so it still works in the visible dialog.
     */
    override fun showAuthorizationDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_custom, null)
        val emailDefault = systemSettings.preferences!!.getString("emailDefault", "")!!
        if (emailDefault.isNotEmpty()) {
            val editTextEmail = dialogView.findViewById<EditText>(R.id.mail_authorization_edit)
            editTextEmail.setText(emailDefault, TextView.BufferType.EDITABLE)
        }

        AlertDialog.Builder(this, R.style.AppThemeDialog)
                .setView(dialogView)
                .show()
        dialogView.findViewById<Button>(R.id.button_enter_authorization).setOnClickListener {
            onAuthorizeClick(dialogView, it)
        }
    }

    /**
     * If hiding the keyboard fails, for example because R.id.view is missing, the error is logged
     * and the drawer still opens.
     */
    override fun hideKeyboardAndOpenDrawer() {
        try {
            val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(findViewById<View>(R.id.view).windowToken, 0)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        sDrawer.openDrawer()
    }


    /**
     * A press that only closes the drawer returns early and does not update the timestamp.
     * Example: the first press at 10000 checks 0+2000 > 10000, which is false, so the hint appears
     * and the time becomes 10000. A press at 11500 checks 12000 > 11500, which is true, so the app
     * exits.
     */
    public override fun onBackPressed() {
        if(sDrawer.isDrawerOpen()){
            sDrawer.closeDrawer()
            return
        }
        // A second back press within two seconds exits the app.
        else if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            dismissManualTutorial()
            finish()
            onBackPressedDispatcher.onBackPressed()
            finishAffinity()
        } else {
            showToastResource(R.string.exitTheApp)
        }

        lastBackPressTime = System.currentTimeMillis()
    }


    public override fun onCreate(savedInstanceState: Bundle?) {

        systemSettings = SystemSettings()
        systemSettings.init(this)
        // Runs before super.onCreate so the night mode applies before the layout is inflated. A
        // theme value other than 0, 1 or 2 leaves the mode unchanged.
        when (systemSettings.theme!!) {
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calvevel_no_auth)

        // Set by whoever starts this screen after a rejected key. It opens the tutorial at the
        // bad-authorization page.
        if (intent.getBooleanExtra("badKey", false)) {
            showManualTutorial(AuthorizationErrorType.BAD_AUTHORIZATION.value)
        }

        viewModel = ViewModelProvider(this).get(SmsActivateNoAuthViewModel::class.java)


        // On recreation super.onCreate has restored both fragments, and those copies are kept.
        mSelectServicesFragmentNoAuth = fragmentManager.findFragmentByTag("ActivationNoAuthTeg") as SelectServicesFragment? ?: SelectServicesFragment()
        mRentFragmentNoAuth = fragmentManager.findFragmentByTag("RentNoAuthTeg") as RentFragment? ?: RentFragment()
        // Runs for restored copies too, so both fragments always call back into this instance.
        mSelectServicesFragmentNoAuth.setListener(this)
        mRentFragmentNoAuth.setListener(this)

        // Both fragments start hidden on first creation. Selecting the SMS tab below fires the
        // listener, and that shows the services fragment.
        if (savedInstanceState == null) {
            val transactionNoAuth = fragmentManager.beginTransaction()
            transactionNoAuth.add(R.id.frameLayoutSmsNoAuth, mSelectServicesFragmentNoAuth, "ActivationNoAuthTeg")
            transactionNoAuth.hide(mSelectServicesFragmentNoAuth)
            transactionNoAuth.add(R.id.frameLayoutSmsNoAuth, mRentFragmentNoAuth, "RentNoAuthTeg")
            transactionNoAuth.hide(mRentFragmentNoAuth)
            transactionNoAuth.commit()
        }

        // Registered before selectedItemId is assigned, so that assignment runs
        // onBottomNavigationSelected and shows the services fragment.
        findViewById<BottomNavigationView>(R.id.smsBottomNavigationNoAuth).setOnNavigationItemSelectedListener { item ->
            onBottomNavigationSelected(item)
        }
        findViewById<BottomNavigationView>(R.id.smsBottomNavigationNoAuth).selectedItemId = R.id.navigation_sms_no_auth
        // errorMessage carries a string resource id, toastMessage carries plain text, and a null
        // tutorial page means the bottom sheet should be dismissed.
        viewModel.errorMessage.observe(this) { _errorMessage ->
            onErrorMessage(_errorMessage)
        }
        viewModel.toastMessage.observe(this) { _toastMessage ->
            showToastMessage(_toastMessage)
        }
        viewModel.tutorialRequested.observe(this) { _requestedTutorialPage->
            onTutorialRequested(_requestedTutorialPage)
        }
        if(savedInstanceState!= null) findViewById<BottomNavigationView>(R.id.smsBottomNavigationNoAuth).selectedItemId = R.id.navigation_sms_no_auth
    }

    override fun onStart() {
        super.onStart()
        // The header is rebuilt on every start, so changes to the stored emails since the last
        // start are shown. The drawer is built on the first start and later takes the new header.
        val headerView = layoutInflater.inflate(R.layout.authorization_the_side_menu, null)
        val emailDefault = systemSettings.preferences!!.getString("emailDefault", "")!!
        val temporaryEmail = systemSettings.preferences!!.getString("temporaryEmail", "")!!
        if (emailDefault.isNotEmpty()) {
            val editTextEmail = headerView.findViewById<EditText>(R.id.mail_authorization_edit_menu)
            editTextEmail.setText(emailDefault, TextView.BufferType.EDITABLE)
        }
        if (temporaryEmail.isNotEmpty()) {
            headerView.findViewById<TextView>(R.id.there_already_code).visibility = View.VISIBLE
        } else {
            headerView.findViewById<TextView>(R.id.there_already_code).visibility = View.INVISIBLE
        }

        // The drawer is built only once, and later starts just swap in the freshly inflated
        // header.
        if (::sDrawer.isInitialized) sDrawer.setHeader(headerView)
        else sDrawer = DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(false)
                .withHeader(headerView)
                .withSelectedItem(-1)
                .addDrawerItems()
                .build()
        // Listeners are bound on every start because each start inflates a new header. The
        // password link keeps the temporaryEmail read during this start.
        headerView.findViewById<Button>(R.id.button_enter_authorization).setOnClickListener {
            onMenuAuthorizeClick(headerView, it)
        }
        headerView.findViewById<TextView>(R.id.there_already_code).setOnClickListener {
            onEnterPasswordClick(temporaryEmail, it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Lets toast helpers show messages again after onPause cleared this flag.
        resumed = true
    }

    /**
     * Reads the dialog's field at click time, so whatever the user typed last is submitted.
     */
    private fun onAuthorizeClick(dialogView: View, it: View?) {
        val editTextEmail = dialogView.findViewById<EditText>(R.id.mail_authorization_edit).text.toString()
        submitEmail(editTextEmail)
    }

    /**
     * Same as onAuthorizeClick but reads the drawer header's field, which onStart may have
     * prefilled with emailDefault.
     */
    private fun onMenuAuthorizeClick(headerView: View, it: View?) {
        val editTextEmail = headerView.findViewById<EditText>(R.id.mail_authorization_edit_menu).text.toString()
        submitEmail(editTextEmail)
    }

    /**
     * The value is a resource id and goes through the same pause check as other toasts.
     */
    private fun onErrorMessage(_errorMessage: Int) {
        showToastResource(_errorMessage)
    }

    /**
     * A page number opens a new bottom sheet for that page, and null dismisses the current one.
     */
    private fun onTutorialRequested(_requestedTutorialPage: Int?) {
        if(_requestedTutorialPage != null){
            showManualTutorial(_requestedTutorialPage)
        }else{
            dismissManualTutorial()
        }
    }

    fun showManualTutorial(typePage : Int) {
        // setTutorialType returns the fragment itself, which is what allows this chained
        // assignment.
        bottomSheetFragmentManualTutorial = ManualTutorialFragment().setTutorialType(typePage)
        bottomSheetFragmentManualTutorial.show(supportFragmentManager, "BottomFragmentDialogManual")
        bottomSheetFragmentManualTutorial.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    /**
     * The catch covers the case where no sheet was ever shown, when the lateinit field is still
     * unset, as well as a failing dismiss. Both are only logged.
     */
    fun dismissManualTutorial() {
        try {
            bottomSheetFragmentManualTutorial!!.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Same cancel-then-show logic as showToastMessage, except that the text comes from a string
     * resource id.
     */
    fun showToastResource(resource:Int) {
        try { toast.cancel() } catch (e: java.lang.Exception) {}
        if (resumed) {
            toast = Toast.makeText(this, getText(resource), Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onPause() {
        // The flag is cleared before the visible toast is cancelled, so toasts requested while
        // paused are dropped instead of appearing over another screen.
        resumed = false
        try { toast.cancel() } catch (ex: java.lang.Exception) {ex.printStackTrace()}
        super.onPause()
    }
}
