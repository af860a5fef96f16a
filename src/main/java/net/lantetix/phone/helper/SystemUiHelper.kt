package net.lantetix.phone.helper

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.Window

/**
 * System UI of one window: display cutout mode and immersive (full screen) mode.
 */
class SystemUiHelper(private val window: Window) {

    /**
     * Sets layoutInDisplayCutoutMode (API 28): 1 = short edges, 2 = never.
     */
    @TargetApi(Build.VERSION_CODES.P)
    fun setCutoutMode(mode: Int) {
        val params = window.attributes
        params.layoutInDisplayCutoutMode = mode
        window.attributes = params
    }

    /**
     * Hides the status and navigation bars until the user swipes from an edge.
     */
    fun enterImmersiveMode() {
        window.decorView.systemUiVisibility = LAYOUT_FLAGS or View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    /**
     * Like enterImmersiveMode, but bars shown by a swipe hide again by themselves.
     */
    fun enterStickyImmersiveMode() {
        window.decorView.systemUiVisibility = LAYOUT_FLAGS or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    companion object {
        private const val LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
