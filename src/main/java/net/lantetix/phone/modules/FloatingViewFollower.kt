/*
 * Manages a floating view shown over rootView alongside a RecyclerView, driven by an
 * OrientationDetector. It tells an OrientationListener which screen orientation to request and
 * when the view's visibility changes. attach registers the sensor and hands the views to follower;
 * detach reverses that. Landscape configurations add the view to rootView and other configurations
 * remove it, with floatingShown keeping adds and removes paired. The anchored, released and
 * stabilized callbacks share autoHidden and lastOrientation to choose between landscape, portrait
 * and full-sensor requests.
 */
package net.lantetix.phone.modules

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import f.a.a.a_2
import f.a.a.b_2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.video.modules.OrientationDetector

class FloatingViewFollower(private val context: Context,
                           private val floatingView: View,
                           private val rootView: ViewGroup,
                           private val recyclerView: RecyclerView,
                           private val uiHandler: Handler
) : OrientationDetector.OrientationListener {

    companion object {
        private val TAG = FloatingViewFollower::class.java.simpleName
    }

    private var orientationListener: OrientationListener? = null
    /**
     * Set when onOrientationAnchored requests a fixed landscape orientation. Cleared by the
     * release, reset and stabilized paths.
     */
    private var autoHidden = false
    private var floatingShown = false
    private var floatingViewListener: b_2? = null
    private var attached = false

    private val follower = a_2()
    private val orientationSensor = OrientationDetector(context, 0)
    /**
     * Stays -1 until the first stabilized reading, so an early onOrientationReleased takes the
     * non-portrait branch and requests portrait.
     */
    private var lastOrientation: Int = -1

    private val updateRunnable = Runnable { follower.e() }

    interface OrientationListener {
        fun onOrientationChanged(orientation: Int)
        fun onFloatingVisibilityChanged(visible: Boolean)
    }

    fun attach() {

        // Only the first attach after a detach registers the sensor and requests full sensor.
        // Repeated calls only show the view again.
        if (!attached) {
            orientationListener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
            orientationSensor.addListener(this)
            orientationSensor.enable()
        }

        attached = true
        showFloatingView()
    }

    fun detach() {
        attached = false

        hideFloatingView()
        rootView.removeView(floatingView)

        orientationSensor.removeListener(this)
        orientationSensor.disable()

        // The earlier removeView has already taken the view out; this call clears the flag and
        // reports invisibility only if the view was shown.
        hideFloatingViewInternal()
        resetFloatingView()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        if (!attached) {
            Logger.logDebug(TAG, "[onConfigurationChanged] not attach to FloatingViewFollower")
            return
        }

        // Landscape adds the floating view; every other value, including undefined, removes it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFloatingViewInternal()
        } else {
            hideFloatingViewInternal()
        }
    }

    fun setOrientationListener(orientationListener: OrientationListener) {
        this.orientationListener = orientationListener
    }

    fun setFloatingViewListener(floatingViewListener: b_2) {
        this.floatingViewListener = floatingViewListener
        follower.a(floatingViewListener)
    }

    fun setFloatingViewGravity(gravity: Int) {
        follower.b(gravity)
    }

    fun setFloatingViewOffset(offset: Int) {
        follower.c(offset)
    }

    fun onOrientationChangeEnd(orientation: Int) {
        if (!attached) {
            Logger.logDebug(TAG, "[onOrientationChangeEnd] not attach to FloatingViewFollower")
            return
        }

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // The flag is checked when the posted block runs, not when it is posted, because a
            // configuration change may have shown the view in between.
            uiHandler.post { if (!floatingShown) showFloatingView() }
        }
    }

    fun onOrientationAnchored() {
        // ROTATION_0 maps to LANDSCAPE; any other rotation, such as ROTATION_270, maps to
        // REVERSE_LANDSCAPE.
        if (orientationSensor.rotation == Surface.ROTATION_0) {
            orientationListener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        } else {
            orientationListener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        }
        autoHidden = true
    }

    fun onOrientationReleased() {
        // A portrait last reading releases to full sensor; any other reading, including the
        // initial -1, forces portrait.
        if (lastOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientationListener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
        } else {
            orientationListener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        autoHidden = false
    }

    fun isShowing() = floatingShown

    /**
     * invalidate position of floating item
     */
    fun invalidateFloatingView() {
        if (!attached) {
            Logger.logDebug(TAG, "[invalidateFloatingView] not attach to FloatingViewFollower")
            return
        }

        val itemView = follower.a()
        val provider = follower.b()

        // Nothing is passed back to follower unless both the provider and its aq() result are
        // non-null.
        if (provider != null) {
            val floatingView = provider.aq()
            if (floatingView != null) {
                follower.a(itemView, floatingView)
            }
        }
    }

    private fun showFloatingViewInternal() {
        // The guard prevents a second addView of the same view, which Android rejects because the
        // view already has a parent.
        if (floatingShown) {
            return
        }
        floatingShown = true
        follower.i()
        // Runs the hide path first, which also drops any posted updateRunnable before the view is
        // added.
        hideFloatingView()
        rootView.addView(floatingView)
        orientationListener?.onFloatingVisibilityChanged(true)
    }

    private fun hideFloatingViewInternal() {
        if (!floatingShown) {
            return
        }
        floatingShown = false
        rootView.removeView(floatingView)
        orientationListener?.onFloatingVisibilityChanged(false)
    }

    private fun showFloatingView() {
        follower.a(floatingView)
        follower.a(recyclerView)
        // The listener is passed again on every show, so one set since the last show is used.
        follower.a(floatingViewListener)
        follower.g()

        uiHandler.post(updateRunnable)
    }

    private fun hideFloatingView() {
        uiHandler.removeCallbacks(updateRunnable)
        follower.f()
    }

    private fun resetFloatingView() {
        orientationListener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        autoHidden = false
    }

    override fun onOrientationStabilized(orientation: Int) {
        lastOrientation = orientation

        // A non-portrait reading cancels an anchor by returning to full sensor. A portrait reading
        // requests full sensor unless an anchor is active. For example, anchored then landscape
        // sends FULL_SENSOR and clears autoHidden.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (autoHidden) {
                orientationListener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
                autoHidden = false
            }
        } else {
            if (!autoHidden) {
                orientationListener?.onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
            }
        }
    }
}
