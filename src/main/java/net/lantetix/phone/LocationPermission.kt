/*
 * Runs the fine-location permission flow for Main. requestLocationPermission either continues at
 * once, shows a rationale through MainCallbacks, or asks the system for permission.
 * onLocationPermissionResult handles the system's reply. Both functions share one request code, so
 * Main has to pass its permission results to onLocationPermissionResult for the flow to reach
 * continueAfterPermission.
 */
package net.lantetix.phone

import android.Manifest
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
/**
 * onLocationPermissionResult ignores any result that carries a different code.
 */
private val LOCATION_REQUEST_CODE = 0

/**
 * The location request's permissions and request code, for MainCallbacks.
 */
internal object MainPermissionsDispatcher {
    val permissions: Array<String> get() = LOCATION_PERMISSIONS
    val requestCode: Int get() = LOCATION_REQUEST_CODE
}

fun Main.requestLocationPermission() {
    // 若已取得定位權限，則直接繼續
    if (PermissionUtils.hasSelfPermissions(this, *LOCATION_PERMISSIONS)) {
        continueAfterPermission()
    } else {
        // 請求權限
        when {
            // When a rationale is due, no system request is made here, and the flow goes through
            // handlePermissionRequest instead.
            PermissionUtils.shouldShowRequestPermissionRationale(
                this,
                *LOCATION_PERMISSIONS
            ) -> {
                // 需先向使用者說明權限用途
                handlePermissionRequest(MainCallbacks(this))
            }
            else -> {
                // requestCode:是每個請求專屬的，到時候跟同意或不同意結果是對應的
                ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE)
            }
        }
    }
}

fun Main.onLocationPermissionResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == LOCATION_REQUEST_CODE) {
        // onRequestPermissionsResult結果判別是否允許
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            continueAfterPermission()
        } else {
            // 如果使用者不同意，則判別是否使用者已勾選「不要再提醒」
            val deniedPermanently = !PermissionUtils.shouldShowRequestPermissionRationale(
                this,
                *LOCATION_PERMISSIONS
            )
            // After a denial, a false rationale check is taken to mean the user chose not to be
            // asked again.
            if (deniedPermanently) {
                // 已勾選「不要再提醒」
                onLocationPermissionNeverAskAgain()
            } else {
                // 沒有勾選「不要再提醒」
                onLocationPermissionDenied()
            }
        }
    }
}
