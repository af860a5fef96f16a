package net.lantetix.phone.widget

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.util.Util

/**
 * A Target not bound to a view. Its size comes from the constructor, otherwise SIZE_ORIGINAL.
 * setRequest stores the request so that getRequest() can return it, and the lifecycle hooks do nothing
 * unless overridden.
 */
abstract class SizedTarget<Z> : Target<Z> {

    private var request: Request? = null
    private var width: Int = Target.SIZE_ORIGINAL
    private var height: Int = Target.SIZE_ORIGINAL
    private var animatable = true

    constructor()

    constructor(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    override fun onResourceReady(resource: Z, animation: Transition<in Z>?) {
        setResource(resource)

        if (animatable && resource is Animatable) {
            resource.start()
        }
    }

    /**
     * This is open so subclasses can change what onLoadCleared does. By default it clears the
     * resource.
     */
    open fun clearDrawable(drawable: Drawable?) {
        setResource(null)
    }

    override fun onLoadStarted(drawable: Drawable?) {
        // no ops, for subclasses implement
    }

    override fun onLoadFailed(drawable: Drawable?) {
        setResource(null)
    }

    override fun onLoadCleared(drawable: Drawable?) {
        clearDrawable(drawable)
    }

    /**
     * Reports the size at once and never waits for layout. It is final so the size cannot be
     * supplied any other way. If Util.isValidDimensions rejects the dimensions, it throws before the callback
     * runs.
     */
    final override fun getSize(cb: SizeReadyCallback) {
        if (!Util.isValidDimensions(width, height)) {
            throw IllegalArgumentException(
                    "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                            + " width: " + width + " and height: " + height
                            + ", either provide dimensions in the constructor or call override()"
            )
        }
        cb.onSizeReady(width, height)
    }

    override fun removeCallback(cb: SizeReadyCallback) {
        // no ops, for subclasses implement
    }

    override fun getRequest(): Request? {
        return request
    }

    override fun setRequest(request: Request?) {
        this.request = request
    }

    override fun onStart() {
        // no ops, for subclasses implement
    }

    override fun onStop() {
        // no ops, for subclasses implement
    }

    override fun onDestroy() {
        // no ops, for subclasses implement
    }

    abstract fun setResource(resource: Z?)
}
