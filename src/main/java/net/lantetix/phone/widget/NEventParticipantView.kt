/*
 * A circular image view that can paint a badge centred on its bottom edge, over the image drawn by
 * the superclass. The badge is either a drawable loaded from a URL by ImageLoader into a sized
 * target, or, whenever no loaded drawable is stored, the resource id read from styled attributes.
 * setBadgeUrl clears the previous target before starting a new load, and the target's callback
 * stores the result and invalidates. onDraw paints the badge only while it is enabled and no load
 * request is running. Every constructor calls init because the lateinit loader is assigned there.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.annotation.Px
import android.support.annotation.UiThread
import android.util.AttributeSet
import android.util.TypedValue
import com.bumptech.glide.request.RequestOptions
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ResourceIds
import net.lantetix.phone.modules.image.ImageLoader

class NEventParticipantView : CircleImageView {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Off by default, so nothing badge-related is drawn until setBadgeEnable(true) is called.
     */
    private var badgeEnabled = false

    private lateinit var etImageLoader: ImageLoader


    /**
     * Badge drawable
     */
    private var badgeDrawable: Drawable? = null

    /**
     * Badge url
     */
    private var badgeUrl: String? = null

    /**
     * The target for loading badge drawable
     */
    private var badgeTarget: SizedTarget<Drawable>? = null

    /**
     * Badge resource id
     */
    private var badgeResId: Int = Int.MIN_VALUE

    /**
     * Computed lazily from the dp constants on first use; for example, at density 2.0 the width is
     * 48dp → 96 px and the height is 23dp → 46 px.
     */
    @delegate:Px
    private val badgeWidth: Int by lazy(BadgeWidthInit())

    @delegate:Px
    private val badgeHeight: Int by lazy(BadgeHeightInit())

    /**
     * Invalidates only when the flag actually changes, so repeated calls with the same value cause
     * no redraw.
     */
    fun setBadgeEnable(enable: Boolean) {
        if (badgeEnabled != enable) {
            badgeEnabled = enable
            invalidate()
        }
    }

    private fun init(ctx: Context, attrs: AttributeSet? = null) {
        etImageLoader = ImageLoader.forView(this)
        val a = ctx.obtainStyledAttributes(attrs, ResourceIds.Styleables.NEventParticipantView)
        // Reads index 0 of the styleable and falls back to ic_event_badge when the attribute is
        // unset.
        badgeResId = a.getResourceId(0, R.drawable.ic_event_badge)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawDescription(canvas)
    }

    fun setBadgeUrl(badgeUrl: String?) {
        if (this.badgeUrl == badgeUrl) {
            return
        }
        this.badgeUrl = badgeUrl
        // Dropping the old drawable and clearing the old target before any new load keeps the
        // previous URL's badge from being drawn after the URL changes.
        badgeDrawable = null
        createTextPaint()
        // A null or blank URL starts no load, and the redraw falls back to the resource badge; for
        // example, setBadgeUrl("  ") ends here.
        if (badgeUrl?.isBlank() != false) {
            invalidate()
            return
        }
        val target = createBadgeTarget(badgeWidth, badgeHeight)
        // The RESOURCE disk cache strategy caches the decoded resource, and badgeResId is shown if
        // the load fails.
        val options = RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .error(badgeResId)
        etImageLoader.load(badgeUrl)
                .apply(options)
                .into(target)
        // Kept so that the next URL change can clear this load.
        badgeTarget = target
    }

    /**
     * Clears the current target through the loader and forgets it; runs before every new load.
     */
    private fun createTextPaint() {
        etImageLoader.clear(badgeTarget)
        badgeTarget = null
    }

    private fun drawDescription(canvas: Canvas) {
        if (!badgeEnabled) {
            return
        }
        // No badge is drawn at all while a load is in flight, so the fallback drawable does not
        // flash before the real one arrives.
        if (badgeTarget?.request?.isRunning == true) {
            return
        }
        getBadgeDrawable()?.let {
            val w = it.intrinsicWidth
            val h = it.intrinsicHeight
            // Uses the drawable's intrinsic size, not badgeWidth. For example, in a 200×200 view a
            // 96×46 drawable gets x = 52 and y = 154, and its bottom edge sits on the view's
            // bottom.
            val x: Int = (width - w) / 2
            val y: Int = height - h
            it.setBounds(x, y, x + w, y + h)
            it.draw(canvas)
        }
    }

    /**
     * A loaded drawable wins; otherwise the resource drawable is fetched again on each call, which
     * means on every draw.
     */
    @UiThread
    private fun getBadgeDrawable(): Drawable? = badgeDrawable ?: android.support.v4.content.ContextCompat.getDrawable(context, badgeResId)

    @UiThread
    private fun createBadgeTarget(@Px width: Int, @Px height: Int): SizedTarget<Drawable> = object : SizedTarget<Drawable>(width, height) {

        override fun setResource(resource: Drawable?) {
            updateBadgeDrawable(resource)
        }

        fun updateBadgeDrawable(drawable: Drawable?) {
            // The equality check skips an invalidate when the same drawable is delivered again.
            if (badgeDrawable == drawable) {
                return
            }
            badgeDrawable = drawable
            invalidate()
        }
    }

    private inner class BadgeWidthInit : () -> Int {

        @Px
        override fun invoke(): Int {
            val res = resources
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BADGE_WIDTH_DP, res.displayMetrics).toInt()
        }
    }

    private inner class BadgeHeightInit : () -> Int {

        @Px
        override fun invoke(): Int {
            val res = resources
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BADGE_HEIGHT_DP, res.displayMetrics).toInt()
        }
    }

    companion object {

        private const val BADGE_WIDTH_DP = 48f

        private const val BADGE_HEIGHT_DP = 23f
    }
}
