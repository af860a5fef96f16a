/*
 * Paints status markers over a list image: a theme-coloured placeholder with a logo when no
 * drawable is set, an adult colour mask or an overlay bitmap, an adult badge, and play and album
 * badges with optional dark backdrops. Bitmaps, the backdrop drawable and the placeholder colours
 * live in the companion and are decoded once for every instance, while each view keeps its own
 * rectangles. onLayout fills those rectangles from SizeHolder's per-mode dimensions, and the mode
 * and bottom-text setters recompute them from the last laid-out size. The flag setters never
 * invalidate; they set dirty, and only refresh turns that into a redraw.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ImageUtils

/**
 * Image used in list view. Including overlay, adult icon, video icon, and logo.
 */
class IndicatorImage : AppCompatImageView {

    enum class Size {
        SMALL,
        MEDIUM,
        LARGE
    }

    enum class Theme {
        LIGHT,
        DARK
    }

    /**
     * Filled over the whole canvas when adult is set. Its colour comes from the adult background
     * resource.
     */
    private lateinit var maskColorPaint: Paint
    /**
     * Holds the icon sizes for the current mode and the last laid-out width and height. Before the
     * first onLayout with a non-zero size, width and height are 0, so relayouts triggered by
     * setters work from a zero-sized view.
     */
    private lateinit var reusableSizeHolder: SizeHolder

    /**
     * Rectangles in view coordinates. The layout functions write them and the draw functions read
     * them. They stay empty until a layout has run.
     */
    private val logoRect = Rect()
    private val adultRect = Rect()
    private val playRect = Rect()
    private val albumRect = Rect()
    private val overlayRect = RectF()

    private var adult: Boolean = false
    private var video: Boolean = false
    private var album: Boolean = false
    private var overlayEnabled: Boolean = false
    private var bottomText: Boolean = false
    private var defaultBackgroundEnabled: Boolean = false
    private var indicatorBackgroundEnabled: Boolean = false

    private var sizeMode = Size.SMALL
    private var style = Theme.LIGHT
    /**
     * Set by every setter that changes what is drawn. Cleared by refresh, whether or not it was
     * set.
     */
    private var dirty: Boolean = false

    constructor(context: Context) : super(context) {
        initResources(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initResources(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initResources(context)
    }

    /**
     * Shared bitmaps are decoded only while their companion field is null, so only the first view
     * constructed pays for decoding. The colours and the SizeHolder are set again for every
     * instance.
     */
    private fun initResources(context: Context) {
        // Keeps onDraw enabled so the indicator layers are painted over the image.
        setWillNotDraw(false)
        val res = context.resources

        val adultColor = ContextCompat.getColor(context, R.color.adult_background)
        maskColorPaint = Paint()
        maskColorPaint.color = adultColor

        if (adultIcon == null) {
            adultIcon = ImageUtils.decodeSampledResource(
                    res,
                    R.drawable.ic_indicator_adult,
                    R.dimen.list_adult_icon_width,
                    R.dimen.list_adult_icon_height
            )
        }

        if (adultIconSmall == null) {
            adultIconSmall = ImageUtils.decodeSampledResource(
                    res,
                    R.drawable.ic_indicator_adult_s,
                    R.dimen.list_adult_icon_width,
                    R.dimen.list_adult_icon_height
            )
        }

        if (playIcon == null) {
            playIcon = ImageUtils.decodeSampledResource(
                    res,
                    R.drawable.btn_channel_play,
                    R.dimen.list_player_icon_width_height_l,
                    R.dimen.list_player_icon_width_height_l
            )
        }

        if (albumIcon == null) {
            albumIcon = ImageUtils.decodeSampledResource(
                    res,
                    R.drawable.ic_indicator_album_pics,
                    R.dimen.list_player_icon_width_height_s,
                    R.dimen.list_player_icon_width_height_s
            )
        }

        // A single drawable is shared by all views. setupIndicatorBound sets its bounds just
        // before each draw, so the bounds left by another view never take effect.
        if (indicatorDrawable == null) {
            indicatorDrawable = ColorDrawable()
            indicatorDrawable?.setColor(
                    ContextCompat.getColor(context, R.color.common_alpha_b_205)
            )
        }

        // Decoded at full size, unlike the icons, because it is stretched over the whole view.
        if (overlayBitmap == null) {
            overlayBitmap = BitmapFactory.decodeResource(res, R.drawable.list_item_overlay)
        }

        if (logoBitmap == null) {
            logoBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_lantetix_text)
        }
        lightBackgroundColor = ContextCompat.getColor(context, R.color.common_list_item_image_background_light)
        darkBackgroundColor = ContextCompat.getColor(context, R.color.common_list_item_image_background_dark)
        reusableSizeHolder = SizeHolder()
        // The view starts in SMALL mode, so dimensions are loaded before any setModeAndStyle call.
        reusableSizeHolder.setMode(sizeMode)
    }

    /**
     * Recomputes geometry only when the bounds changed. A zero or negative size returns early and
     * leaves the previous rectangles in place.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!changed) {
            return
        }

        val width = right - left
        val height = bottom - top
        if (width <= 0 || height <= 0) {
            return
        }
        // The overlay bitmap is stretched to cover the entire view.
        overlayRect.set(0f, 0f, width.toFloat(), height.toFloat())
        reusableSizeHolder.setSize(width, height)

        layoutLogo(width, height)
        layoutAdultIcon(width, height)
        layoutPlayIcon(width, height)
        layoutAlbumIcon(width, height)
    }

    /**
     * Exceptions thrown while the image itself draws are swallowed, so the indicators are still
     * painted. The size check uses measuredWidth and measuredHeight, not the laid-out bounds.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
        }

        val width = measuredWidth
        val height = measuredHeight
        if (width <= 0 || height <= 0) {
            return
        }

        // Order sets the stacking: placeholder and logo first, then the mask or overlay on top of
        // them, then the badges above everything.
        drawLogo(canvas)
        drawOverlay(canvas)
        drawAdultIcon(canvas)
        drawPlayIcon(canvas)
        drawAlbumIcon(canvas)

    }

    /**
     * Redraws only if a setting changed since the last refresh.
     */
    fun refresh() {
        if (dirty) {
            super.invalidate()
        }
        dirty = false
    }

    /**
     * Geometry is recomputed only when the mode changes, using the stored size. The logo is left
     * alone because its rectangle depends only on the view size. Style only chooses the
     * placeholder colour at draw time.
     */
    fun setModeAndStyle(mode: Size, style: Theme) {
        if (sizeMode == mode && this.style == style) {
            return
        }

        if (sizeMode != mode) {
            reusableSizeHolder.setMode(mode)
            sizeMode = mode
            layoutAdultIcon(reusableSizeHolder.width, reusableSizeHolder.height)
            layoutPlayIcon(reusableSizeHolder.width, reusableSizeHolder.height)
            layoutAlbumIcon(reusableSizeHolder.width, reusableSizeHolder.height)
        }

        sizeMode = mode
        this.style = style
        dirty = true
    }

    fun setDefaultBackgroundEnabled(enabled: Boolean) {
        if (defaultBackgroundEnabled == enabled) {
            return
        }
        defaultBackgroundEnabled = enabled
        dirty = true
    }

    fun setIndicatorBackgroundEnabled(enabled: Boolean) {
        if (indicatorBackgroundEnabled == enabled) {
            return
        }
        indicatorBackgroundEnabled = enabled
        dirty = true
    }

    /**
     * The bottom strip shifts the adult badge upward, so only that rectangle needs recomputing.
     */
    fun setBottomTextEnabled(enabled: Boolean) {
        if (bottomText == enabled) {
            return
        }
        bottomText = enabled
        layoutAdultIcon(reusableSizeHolder.width, reusableSizeHolder.height)
        dirty = true
    }

    fun setAdult(enabled: Boolean) {
        if (adult == enabled) {
            return
        }
        adult = enabled
        dirty = true
    }

    fun setVideo(enabled: Boolean) {
        if (video == enabled) {
            return
        }
        video = enabled
        dirty = true
    }

    fun setAlbum(enabled: Boolean) {
        if (album == enabled) {
            return
        }
        album = enabled
        dirty = true
    }

    fun setOverlayEnabled(enabled: Boolean) {
        if (overlayEnabled == enabled) {
            return
        }
        overlayEnabled = enabled
        dirty = true
    }

    /**
     * Clears every display flag and the image but keeps sizeMode and style. It marks the view
     * dirty unconditionally, so refresh must still be called to redraw.
     */
    fun reset() {
        adult = false
        video = false
        album = false
        overlayEnabled = false
        defaultBackgroundEnabled = false
        indicatorBackgroundEnabled = false
        bottomText = false
        setImageDrawable(null)
        dirty = true
    }

    /**
     * Icon dimensions for the current size mode and the last laid-out view size.
     */
    private inner class SizeHolder {
        var width: Int = 0
        var height: Int = 0
        var adultIconWidth: Int = 0
        var adultIconHeight: Int = 0
        var playIconWidth: Int = 0
        var playIconHeight: Int = 0
        var logoWidth: Int = 0
        var logoSize: Int = 0
        var marginRightBottom: Int = 0
        var albumDescriptionHeight: Int = 0

        /**
         * LARGE uses the large adult badge and the _l margin. MEDIUM and SMALL share the small
         * badge and margin and differ only in play icon size. Logo size, which sizes the album
         * badge, is always the small play size in every mode.
         */
        fun setMode(mode: Size) {
            val res = context.resources
            when (mode) {
                IndicatorImage.Size.LARGE -> {
                    adultIconWidth = res.getDimensionPixelSize(R.dimen.list_adult_icon_width)
                    adultIconHeight = res.getDimensionPixelSize(R.dimen.list_adult_icon_height)
                    marginRightBottom = res.getDimensionPixelSize(R.dimen.list_icon_right_bottom_margin_l)
                    playIconHeight = res.getDimensionPixelSize(R.dimen.list_player_icon_width_height_l)
                    playIconWidth = playIconHeight
                }
                IndicatorImage.Size.MEDIUM -> {
                    adultIconWidth = res.getDimensionPixelSize(R.dimen.list_adult_icon_width_s)
                    adultIconHeight = res.getDimensionPixelSize(R.dimen.list_adult_icon_height_s)
                    marginRightBottom = res.getDimensionPixelSize(R.dimen.list_icon_right_bottom_margin_s)
                    playIconHeight = res.getDimensionPixelSize(R.dimen.list_player_icon_width_height_m)
                    playIconWidth = playIconHeight
                }
                else -> {
                    adultIconWidth = res.getDimensionPixelSize(R.dimen.list_adult_icon_width_s)
                    adultIconHeight = res.getDimensionPixelSize(R.dimen.list_adult_icon_height_s)
                    marginRightBottom = res.getDimensionPixelSize(R.dimen.list_icon_right_bottom_margin_s)
                    playIconHeight = res.getDimensionPixelSize(R.dimen.list_player_icon_width_height_s)
                    playIconWidth = playIconHeight
                }
            }
            albumDescriptionHeight = res.getDimensionPixelSize(R.dimen.album_description_height)
            logoSize = res.getDimensionPixelSize(R.dimen.list_player_icon_width_height_s)
            logoWidth = logoSize
        }

        fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
        }
    }

    /**
     * Scales the logo to the full view width, keeping its aspect ratio, and centres it vertically.
     * Example: width 300, bitmap 200x50 gives logoHeight 75. With height 200, bottom = 275/2 = 137
     * and top = 62.
     */
    private fun layoutLogo(width: Int, height: Int) {
        val bitmap = logoBitmap ?: return
        val logoHeight = (width.toFloat() / bitmap.width * bitmap.height).toInt()
        val bottom = (height + logoHeight) / 2
        val top = bottom - logoHeight
        logoRect.set(0, top, width, bottom)
    }

    private fun layoutAdultIcon(width: Int, height: Int) {
        // Centred horizontally. Vertically it is centred in the area above the description strip
        // when bottomText is set. For example, with height 300, icon 40 and strip 60, bottom =
        // (340-60)/2 = 140 and top = 100, so the centre is 120 = (300-60)/2.
        val adultIconRight = (width + reusableSizeHolder.adultIconWidth) / 2
        val adultIconLeft = adultIconRight - reusableSizeHolder.adultIconWidth

        var adultIconBottom = height + reusableSizeHolder.adultIconHeight
        val imageDescriptionHeight = if (bottomText) reusableSizeHolder.albumDescriptionHeight else 0
        adultIconBottom = (adultIconBottom - imageDescriptionHeight) / 2

        val adultIconTop = adultIconBottom - reusableSizeHolder.adultIconHeight
        adultRect.set(adultIconLeft, adultIconTop, adultIconRight, adultIconBottom)
    }

    /**
     * In SMALL mode the badge sits in the bottom-left corner, inset by the margin; otherwise it is
     * centred. Example: SMALL with margin 8, icon 24 and height 100 gives left 8, right 32, bottom
     * 92 and top 68.
     */
    private fun layoutPlayIcon(width: Int, height: Int) {
        val playRight: Int
        val playLeft: Int
        val playBottom: Int
        val playTop: Int

        if (IndicatorImage.Size.SMALL == sizeMode) {
            playLeft = reusableSizeHolder.marginRightBottom
            playRight = playLeft + reusableSizeHolder.playIconWidth

            playBottom = height - reusableSizeHolder.marginRightBottom
            playTop = playBottom - reusableSizeHolder.playIconHeight
        } else {
            playRight = (width + reusableSizeHolder.playIconWidth) / 2
            playLeft = playRight - reusableSizeHolder.playIconWidth

            playBottom = (height + reusableSizeHolder.playIconHeight) / 2
            playTop = playBottom - reusableSizeHolder.playIconHeight
        }
        playRect.set(playLeft, playTop, playRight, playBottom)
    }

    /**
     * Always in the bottom-left corner at logo size. In SMALL mode the play badge uses the same
     * dimension and margin, so both badges occupy the same rectangle.
     */
    private fun layoutAlbumIcon(width: Int, height: Int) {
        val playRight: Int
        val playLeft: Int
        val playBottom: Int
        val playTop: Int

        playLeft = reusableSizeHolder.marginRightBottom
        playRight = playLeft + reusableSizeHolder.logoWidth

        playBottom = height - reusableSizeHolder.marginRightBottom
        playTop = playBottom - reusableSizeHolder.logoSize

        albumRect.set(playLeft, playTop, playRight, playBottom)
    }

    /**
     * Fills the whole canvas with the theme colour and draws the logo only when the placeholder is
     * enabled and no image drawable is set.
     */
    private fun drawLogo(canvas: Canvas) {
        val bitmap = logoBitmap ?: return
        if (defaultBackgroundEnabled) {
            if (drawable == null) {
                canvas.drawColor(if (style == IndicatorImage.Theme.LIGHT) lightBackgroundColor else darkBackgroundColor)
                canvas.drawBitmap(bitmap, null, logoRect, null)
            }
        }
    }

    /**
     * The adult mask takes precedence over the overlay bitmap. If the overlay bitmap failed to
     * load, neither the mask nor the overlay is drawn.
     */
    private fun drawOverlay(canvas: Canvas) {
        val bitmap = overlayBitmap ?: return
        if (adult) {
            canvas.drawPaint(maskColorPaint)
        } else if (overlayEnabled) {
            canvas.drawBitmap(bitmap, null, overlayRect, null)
        }
    }

    /**
     * The large badge is used only in LARGE mode without a bottom strip. Every other combination
     * uses the small badge.
     */
    private fun drawAdultIcon(canvas: Canvas) {
        val adultIconSmall = adultIconSmall
        val adultIconLarge = adultIcon
        if (adultIconSmall == null || adultIconLarge == null) {
            return
        }

        if (adult) {
            if (IndicatorImage.Size.LARGE == sizeMode) {
                if (bottomText) {
                    canvas.drawBitmap(adultIconSmall, null, adultRect, null)
                } else {
                    canvas.drawBitmap(adultIconLarge, null, adultRect, null)
                }
            } else {
                canvas.drawBitmap(adultIconSmall, null, adultRect, null)
            }
        }
    }

    /**
     * The backdrop is skipped for adult items, which already carry the full-canvas mask.
     */
    private fun drawPlayIcon(canvas: Canvas) {
        val bitmap = playIcon ?: return
        if (video) {
            if (!adult) {
                drawIndicatorBackground(canvas, playRect)
            }
            canvas.drawBitmap(bitmap, null, playRect, null)
        }
    }

    private fun drawAlbumIcon(canvas: Canvas) {
        val bitmap = albumIcon ?: return
        if (album) {
            if (!adult) {
                drawIndicatorBackground(canvas, albumRect)
            }
            canvas.drawBitmap(bitmap, null, albumRect, null)
        }
    }

    /**
     * Draws only when indicatorBackgroundEnabled is set, after repositioning the shared drawable
     * around the given badge.
     */
    private fun drawIndicatorBackground(canvas: Canvas, bound: Rect) {
        val drawable = indicatorDrawable ?: return
        if (indicatorBackgroundEnabled) {
            setupIndicatorBound(bound)
            drawable.draw(canvas)
        }
    }

    /**
     * Grows the badge rectangle by the margin on every side. Example: playRect (8,68,32,92) with
     * margin 8 gives (0,60,40,100).
     */
    private fun setupIndicatorBound(bound: Rect) {
        val drawable = indicatorDrawable ?: return
        val left = bound.left - reusableSizeHolder.marginRightBottom
        val top = bound.top - reusableSizeHolder.marginRightBottom
        val right = bound.right + reusableSizeHolder.marginRightBottom
        val bottom = bound.bottom + reusableSizeHolder.marginRightBottom
        drawable.setBounds(left, top, right, bottom)
    }

    /**
     * Process-wide caches shared by every IndicatorImage. Nothing here ever clears them.
     */
    companion object {

        private var adultIcon: Bitmap? = null
        private var adultIconSmall: Bitmap? = null
        private var playIcon: Bitmap? = null
        private var albumIcon: Bitmap? = null
        private var indicatorDrawable: ColorDrawable? = null

        private var overlayBitmap: Bitmap? = null
        private var logoBitmap: Bitmap? = null
        private var lightBackgroundColor: Int = 0
        private var darkBackgroundColor: Int = 0
    }
}
