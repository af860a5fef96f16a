package net.lantetix.phone.logging

import android.app.ProgressDialog
import android.view.View

/**
 * Helpers for changing the state of a view.
 *
 * @param isVisible whether to set the view as visible
 * @param invisibleState Either [View.INVISIBLE] or [View.GONE]
 */
fun View.setViewVisibility(isVisible: Boolean, invisibleState: Int = View.INVISIBLE) {

    var visibility = invisibleState
    if (isVisible) {
        visibility = View.VISIBLE
    }
    // Writes only on change. For example, an already VISIBLE view passed true is left alone.
    if (this.visibility != visibility) {
        this.visibility = visibility
    }
}

/**
 * Show or dismiss a [ProgressDialog] according to the specified dialog state [dialogState]:
 *  * If [dialogState] is `1`, then show the dialog; any other non-`null` value dismisses it.
 *  * If [dialogState] is `null`, then only dismiss the dialog.
 */
fun ProgressDialog.handleDialogState(dialogState: Int?) {
    (dialogState?.run {
        when (this) {
            1 -> show()
            else -> dismiss()
        }
        // A non-null state was handled above, so the no-op runner skips the trailing dismiss. A
        // null state gets the direct runner and is dismissed.
        NoopBlockRunner()
    } ?: DirectBlockRunner()).run {
        dismiss()
    }
}
