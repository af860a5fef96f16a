/*
 * Shows a short toast, and does nothing for a null or blank message.
 */
package net.lantetix.phone.mainpages.member

import android.content.Context
import android.widget.Toast

fun showToast(context: Context, message: String?) {
    if (message.isNullOrBlank()) return
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
