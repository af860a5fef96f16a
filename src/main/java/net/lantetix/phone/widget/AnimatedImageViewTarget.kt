/*
 * A Glide view target that hands each loaded resource to the subclass's setResource and starts it
 * if it is Animatable and animation is enabled. Load failures and clears pass null instead.
 */
package net.lantetix.phone.widget

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

abstract class AnimatedImageViewTarget<T : ImageView, Z>(view: T) : CustomViewTarget<T, Z>(view) {

    private var animationEnabled = true

    override fun onResourceReady(resource: Z, animation: Transition<in Z>?) {
        setResource(resource)
        if (animationEnabled && resource is Animatable) {
            (resource as? Animatable)?.start()
        }
    }

    override fun onLoadFailed(drawable: Drawable?) {
        setResource(null)
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        setResource(null)
    }

    abstract fun setResource(resource: Z?)

    /**
     * This only affects later onResourceReady calls; a resource that has already started keeps
     * running.
     */
    open fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }
}
