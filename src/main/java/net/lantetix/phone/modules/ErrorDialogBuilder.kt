package net.lantetix.phone.modules

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import net.lantetix.ETStarCN.R

/**
 * This builder purposed to build a error with simple message and customized callback for error dialog.
 *
 * Limitation: only one button/action resided, less or more button/action can not be adopted.
 */

class ErrorDialogBuilder(private val message: String?) {

  private var callback: (() -> Unit)? = null

  fun setCallback(callback: (() -> Unit)?) {
    this.callback = callback
  }

  fun createDialog(context: Context): AlertDialog {
    // A null, empty or whitespace-only message falls back to the generic something_error string.
    val message = if (message.isNullOrBlank()) context.getString(R.string.something_error) else message

    return UserDialogs.ConfirmDialog().apply {
      setMessage(message)
      // With no callback set, the listener passed is null, so confirming runs no extra action.
      setListener(callback?.let { ErrorDialogClickListener(it) })
    }.create(context)
  }

  private class ErrorDialogClickListener(private val callback: () -> Unit) : UserDialogs.ConfirmListener {
    override fun onConfirm(dialog: DialogInterface?, which: Int) {
      callback()
    }

  }

}
