/*
 * Window helpers for dialogs. JvmStatic lets Java code call applyBackground directly on
 * WindowStyle.
 */
package ui.helpers.dialog.window

import android.graphics.drawable.ColorDrawable
import android.view.Window

/**
 * Dialog window looks.
 */
object WindowStyle {
    /** A plain colour behind the dialog's own layout (0: transparent, so its rounded shape shows). */
    @JvmStatic
    fun applyBackground(color: Int, window: Window) {
        // This replaces whatever background drawable the window had before.
        window.setBackgroundDrawable(ColorDrawable(color))
    }
}
