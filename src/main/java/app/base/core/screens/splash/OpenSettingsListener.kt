/*
 * A click listener that opens the system details screen for this app's own package, using a
 * package URI built from the activity's package name.
 */
package app.base.core.screens.splash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

/**
 * Snackbar action of the storage-permission message: opens the app's system settings page, where
 * the permission can be granted.
 */
class OpenSettingsListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
