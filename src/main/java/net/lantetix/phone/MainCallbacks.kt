/*
 * Answers a permission rationale for Main: proceed requests MainPermissionsDispatcher's
 * permissions, cancel shows Main's permission dialog, and neither acts once the weakly held Main
 * is gone.
 */
package net.lantetix.phone

import android.support.v4.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class MainCallbacks(main: Main) : PermissionRequest {

    private val activityRef = WeakReference(main)

    override fun proceed() {
        activityRef.get()?.let {
            ActivityCompat.requestPermissions(it, MainPermissionsDispatcher.permissions, MainPermissionsDispatcher.requestCode)
        }
    }

    override fun cancel() {
        activityRef.get()?.showPermissionDialog()
    }
}
