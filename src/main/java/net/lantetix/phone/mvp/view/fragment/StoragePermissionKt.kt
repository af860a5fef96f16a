package net.lantetix.phone.mvp.view.fragment

import android.Manifest
import android.content.Context
import permissions.dispatcher.PermissionUtils

/**
 * Request code shared by the request and the result handler; results with any other code are
 * ignored.
 */
internal const val requestCode = 1

internal val storagePermissions: Array<out String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

internal fun ProfileInfoFragment.requestStoragePermission() {
    val context: Context? = activity
    when {
        // If we already have permission to read external storage, proceed.
        PermissionUtils.hasSelfPermissions(context, *storagePermissions) -> clearState()
        // We do not have permission but should show rationale for requesting permission.
        PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions) -> {
            // The callback lets the rationale UI either request the permission again or report the
            // denial.
            showPermissionRationale(WeakPermissionCallback(this))
        }
        else -> {
            // Otherwise request permission from user.
            requestPermissions(storagePermissions, requestCode)
        }
    }
}

internal fun ProfileInfoFragment.handlePermissionResult(permissionRequestCode: Int, grantResults: IntArray) {
    when {
        permissionRequestCode != requestCode -> {
            // Not our business, ignore
        }
        PermissionUtils.verifyPermissions(*grantResults) /* Permission has been granted. */ -> {
            clearState()
        }
        // No rationale after a denial means the user chose not to be asked again.
        !PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions) -> showPermissionGrantRequired()
        else -> showPermissionDenied()
    }
}
