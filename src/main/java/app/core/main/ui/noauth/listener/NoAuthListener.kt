/*
 * Two callbacks each guest tab invokes, on row taps and on its menu button.
 */
package app.core.main.ui.noauth.listener

/**
 * What the guest screens ask of SMSActivateNoAuthActivity: the sign-in dialog and the drawer.
 */
interface NoAuthListener {
    fun showAuthorizationDialog()
    fun hideKeyboardAndOpenDrawer()
}
