package app.client.core.ui.main.dialogs

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A sheet the main screen closes on closeBottomSheet (it sets itself as the screen's
 * bottomSheetFragment).
 */
open class BottomSheetFragment : BottomSheetDialogFragment()
