/*
 * Relays the answer to the storage-permission rationale back to a ProfileInfoFragment: proceed
 * requests the permission again with the shared request code, and cancel shows the denial.
 */
package net.lantetix.phone.mvp.view.fragment

import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class WeakPermissionCallback(target: ProfileInfoFragment) : PermissionRequest {

    /**
     * Held weakly so a pending rationale does not keep the fragment alive; once it is collected,
     * both callbacks do nothing.
     */
    private val targetRef = WeakReference(target)

    override fun proceed() {
        targetRef.get()?.apply {
            requestPermissions(storagePermissions, requestCode)
        }
    }

    override fun cancel() {
        targetRef.get()?.apply {
            showPermissionDenied()
        }
    }

}
