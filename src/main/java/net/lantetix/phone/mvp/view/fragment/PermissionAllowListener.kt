/*
 * Dialog button handler that resolves a pending runtime permission request by letting it proceed
 * whenever its button is clicked.
 */
package net.lantetix.phone.mvp.view.fragment

import android.content.DialogInterface
import permissions.dispatcher.PermissionRequest

internal class PermissionAllowListener internal constructor(private val request: PermissionRequest) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, index: Int) {
        request.proceed()
    }
}
