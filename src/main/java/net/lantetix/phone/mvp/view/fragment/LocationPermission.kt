/*
 * Extension functions on SingleChannelFragment that start observeAdapterUpdates only after
 * fine-location permission is granted. The first checks the permission and requests it if needed.
 * The fragment's permission callback has to pass its result to the second, which only handles
 * request code 2.
 */
package net.lantetix.phone.mvp.view.fragment

import android.Manifest
import android.content.Context
import permissions.dispatcher.PermissionUtils

private const val LOCATION_REQUEST_CODE = 2
private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

fun SingleChannelFragment.requestLocationPermission() {
    val appContext: Context? = activity

    if (PermissionUtils.hasSelfPermissions(appContext, *LOCATION_PERMISSIONS)) {
        observeAdapterUpdates()
    } else {
        requestPermissions(LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE)
    }
}

fun SingleChannelFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == LOCATION_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            observeAdapterUpdates()
        } else {
            // No rationale after a denial means the user has declined further prompts, so the flow
            // is skipped instead of showing the dialog again.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *LOCATION_PERMISSIONS)) {
                onPermissionSkipped()
            } else {
                showPermissionDialog()
            }
        }
    }
}
