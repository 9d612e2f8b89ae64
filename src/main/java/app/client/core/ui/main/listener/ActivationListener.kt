/*
 * One-method callback the activation and rent tabs call from their menu button.
 */
package app.client.core.ui.main.listener

/**
 * What the tabs ask of the main screen.
 */
interface ActivationListener {
    fun openDrawerMenu()
}
