/*
 * Sends diagnostic reports through Logger.logException: exceptions and throwables are passed on as
 * they are, while permission checks, Bluetooth checks and videos with no usable address become a
 * text message wrapped in a new Exception. The status helpers and the video reports all go through
 * logException, so changing that one method changes where each of those reports ends up. No method
 * returns a value or keeps state, so they can be called in any order.
 */
package net.lantetix.phone.util

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import net.lantetix.phone.mvp.data.bean.VideoBean
import java.io.IOException

object BeaconReporter {

    fun reportException(e: Exception) {
        Logger.logException(e)
    }

    /**
     * Every branch, whatever the throwable's class, ends in the same Logger.logException call, so
     * each throwable is logged; the order of checks only decides which branch runs, with
     * RuntimeException after its narrower subclasses and the final else taking Errors and other
     * checked types.
     */
    fun reportThrowable(error: Throwable) {
        if (error is IndexOutOfBoundsException) {
            Logger.logException(error)
        } else if (error is IllegalStateException) {
            Logger.logException(error)
        } else if (error is NullPointerException) {
            Logger.logException(error)
        } else if (error is IllegalArgumentException) {
            Logger.logException(error)
        } else if (error is RuntimeException) {
            Logger.logException(error)
        } else if (error is IOException) {
            Logger.logException(error)
        } else {
            Logger.logException(error)
        }
    }

    fun logException(e: Exception) {
        Logger.logException(e)
    }

    fun logError(e: Exception) {
        Logger.logException(e)
    }

    fun logPermissionStatus(context: Context, permission: String) {
        // Any result other than PERMISSION_GRANTED, including denied, counts as not granted, and
        // the status is logged as the message of a new Exception rather than as a real failure.
        val isGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        val desc = if (isGranted) {
            "[BEACON] $permission is granted"
        } else {
            "[BEACON] $permission is not granted"
        }
        logException(Exception(desc))
    }

    fun logBluetoothSupport() {
        // getDefaultAdapter returns null on a device without Bluetooth hardware, which is the only
        // case reported as not supported.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val desc = if (bluetoothAdapter != null) {
            "[BEACON] Bluetooth is supported"
        } else {
            "[BEACON] Bluetooth is not supported"
        }
        logException(Exception(desc))
    }

    fun logBluetoothState() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // A missing adapter is reported as disabled rather than unsupported, because the null
        // check and the enabled check share one condition.
        val desc = if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            "[BEACON] Bluetooth is enabled"
        } else {
            "[BEACON] Bluetooth is disabled"
        }
        logException(Exception(desc))
    }

    fun logPermissionState(context: Context, permission: String) {
        // Builds the same granted or not granted message as logPermissionStatus and logs it the
        // same way.
        val isGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        val desc = if (isGranted) {
            "[BEACON] $permission is granted"
        } else {
            "[BEACON] $permission is not granted"
        }
        logException(Exception(desc))
    }

    fun logBluetoothEnabledState() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val desc = if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            "[BEACON] Bluetooth is enabled"
        } else {
            "[BEACON] Bluetooth is disabled"
        }
        logException(Exception(desc))
    }

    fun logFailure(e: Exception) {
        logException(e)
    }

    /**
     * 回報無任何播放網址
     */
    fun reportMissingPlayUrl(video: VideoBean) {
        // Codes 5, 6 and 7, like any other unlisted value, fall to the UNKNOWN branch, so a type
        // of 7 with id 42 logs "UNKNOWN(7) -> no play url, vid: 42, <title>", and a null title is
        // printed as the text null.
        val type = video.type.toInt()
        when (type) {

            1 -> reportYoutubeNoPlayUrl(type, video.id, video.title)
            2 -> reportFacebookNoPlayUrl(type, video.id, video.title)
            3 -> reportLivestreamNoPlayUrl(type, video.id, video.title)
            4 -> reportHinetCdnNoPlayUrl(type, video.id, video.title)

            8 -> reportHinetLiveNoPlayUrl(type, video.id, video.title)
            9 -> reportHinetVodNoPlayUrl(type, video.id, video.title)
            else -> reportUnknownNoPlayUrl(type, video.id, video.title)
        }
    }

    // YOUTUBE
    @SuppressWarnings("SameParameterValue")
    private fun reportYoutubeNoPlayUrl(type: Int, id: Long, title: String?) {
        // Each helper receives the already converted code, so the number in parentheses is
        // video.type as an Int, next to the label chosen by the when branch.
        logException(Exception("YOUTUBE($type) -> no play url, vid: $id, $title"))
    }

    // FACEBOOK
    @SuppressWarnings("SameParameterValue")
    private fun reportFacebookNoPlayUrl(type: Int, id: Long, title: String?) {
        logException(Exception("FACEBOOK($type) -> no play url, vid: $id, $title"))
    }

    // LIVESTREAM
    @SuppressWarnings("SameParameterValue")
    private fun reportLivestreamNoPlayUrl(type: Int, id: Long, title: String?) {
        logException(Exception("LIVESTREAM($type) -> no play url, vid: $id, $title"))
    }

    // HINETCDN
    @SuppressWarnings("SameParameterValue")
    private fun reportHinetCdnNoPlayUrl(type: Int, id: Long, title: String?) {
        logException(Exception("HINETCDN($type) -> no play url, vid: $id, $title"))
    }

    // HINETLIVE
    @SuppressWarnings("SameParameterValue")
    private fun reportHinetLiveNoPlayUrl(type: Int, id: Long, title: String?) {
        logException(Exception("HINETLIVE($type) -> no play url, vid: $id, $title"))
    }

    // HINETVOD
    @SuppressWarnings("SameParameterValue")
    private fun reportHinetVodNoPlayUrl(type: Int, id: Long, title: String?) {
        logException(Exception("HINETVOD($type) -> no play url, vid: $id, $title"))
    }

    // UNKNOWN
    @SuppressWarnings("SameParameterValue")
    private fun reportUnknownNoPlayUrl(type: Int, id: Long, title: String?) {
        logException(Exception("UNKNOWN($type) -> no play url, vid: $id, $title"))
    }

    /**
     * 回報無任何網址
     */
    fun reportMissingUrl(video: VideoBean) {
        // Only code 1 and unlisted codes are logged here; codes 2, 3, 4, 8 and 9 are accepted
        // silently, so a missing address for those types leaves no trace from this method.
        val type = video.type.toInt()
        when (type) {

            1 -> reportYoutubeNoUrl(type, video.id, video.title)
            2 -> { /* nothing to do */ }
            3 -> { /* nothing to do */ }
            4 -> { /* nothing to do */ }

            8 -> { /* nothing to do */ }
            9 -> { /* nothing to do */ }
            else -> reportUnknownNoUrl(type, video.id, video.title)
        }
    }

    // YOUTUBE
    @SuppressWarnings("SameParameterValue")
    private fun reportYoutubeNoUrl(type: Int, id: Long, title: String?) {
        logException(Exception("YOUTUBE($type) -> no url, vid: $id, $title"))
    }

    // UNKNOWN
    @SuppressWarnings("SameParameterValue")
    private fun reportUnknownNoUrl(type: Int, id: Long, title: String?) {
        logException(Exception("UNKNOWN($type) -> no url, vid: $id, $title"))
    }
}// end of object
