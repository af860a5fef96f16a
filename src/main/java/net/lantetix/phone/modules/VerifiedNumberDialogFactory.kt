/*
 * Builds an AlertDialog from UserDialogs.MessageDialog with the verified-number message. It has a
 * customer-service button and a resend button, leaves the third button null, and sends clicks to
 * the given listener.
 */
package net.lantetix.phone.modules

import android.app.AlertDialog
import android.content.Context
import net.lantetix.ETStarCN.R

class VerifiedNumberDialogFactory {
    fun create(context: Context, clickListener: UserDialogs.TripleButtonListener): AlertDialog {
        val messageDialog = UserDialogs.MessageDialog()
        messageDialog.setMessage(context.getString(R.string.member_input_number_had_been_verified))
        messageDialog.setButtons(
            context.getString(R.string.member_customer_service),
            context.getString(R.string.member_resend),
            null
        )
        messageDialog.setListener(clickListener)
        return messageDialog.createDialog(context)
    }
}
