/*
 * Dialog button handler that resolves a pending runtime permission request by cancelling it
 * whenever its button is clicked.
 */
package net.lantetix.phone.mvp.view.fragment

import android.content.DialogInterface
import permissions.dispatcher.PermissionRequest

internal class PermissionDenyListener internal constructor(private val request: PermissionRequest) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, index: Int) {
        request.cancel()
    }
}
