/*
 * Glide target that SubcategoryFragment.onRefresh uses for the backdrop image request. It writes
 * through the fragment's internal maskView, which is null when the header was not inflated; the
 * mask steps are then skipped.
 */
package net.lantetix.phone.mvp.view.fragment

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.transition.Transition
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.widget.AnimatedImageViewTarget

/**
 * Loads the subcategory backdrop and restyles the fragment's mask view on success or failure.
 */
internal class SubcategoryImageTarget(private val imageView: ImageView, private val fragment: SubcategoryFragment,
                                      private val subcategory: SubcategoryBean) : AnimatedImageViewTarget<ImageView, Drawable>(imageView) {

    override fun setResource(resource: Drawable?) {
        view.setImageDrawable(resource)
    }

    override fun onResourceReady(drawable: Drawable, animation: Transition<in Drawable>?) {
        // The base target's handling runs first; the mask then gets a shadow at full opacity.
        super.onResourceReady(drawable, animation)
        fragment.maskView?.let {
            it.setBackgroundResource(R.drawable.bottom_shadow)
            it.alpha = 1.0f
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        val defaultImageResId = R.drawable.sample_avatar
        // On failure a fixed fallback image is shown under a dark mask at 0.8 alpha.
        view.setImageResource(defaultImageResId)
        fragment.maskView?.let {
            it.setBackgroundResource(R.color.colorPrimaryDark)
            it.alpha = 0.8f
        }
    }
}
