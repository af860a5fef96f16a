/*
 * Draws an avatar image cropped to a circle, optionally with a darkened bottom band and a line of
 * description text, and can fetch a default avatar when no image is set. Layout fixes bounds, the
 * view size minus borderWidth, and the circle that drawing relies on; until bounds are non-empty,
 * drawing falls back and the default-avatar request waits. Each draw builds throwaway bitmaps in a
 * fixed chain of crop, shadow and mask, then recycles them. The default-avatar loader exists only
 * while attached, so the request is retried from onAttachedToWindow and from every onLayout.
 */
package net.lantetix.phone.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ResourceIds
import net.lantetix.phone.helper.ImageUtils
import net.lantetix.phone.modules.AvatarImageLoader
import net.lantetix.phone.modules.image.ImageLoader as EtImageLoader
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.ViewUtils

/**
 * 頭像
 */
open class CircleImageView : AppCompatImageView {

  /**
   * The instance hash lets log lines from several avatars on one screen be told apart.
   */
  private val tag = CircleImageView::class.java.simpleName + hashCode()

  /**
   * Always starts at 0,0 and is smaller than the view by borderWidth on each axis; the
   * empty-layout check and every bitmap size read it.
   */
  private val bounds = Rect()
  private val textBounds = Rect()

  private var borderWidth = 0
  private var description: String? = null
  /**
   * Set only by drawDefaultAvatar and never cleared; it lets onDraw use defaultAvatar when the
   * view has no drawable of its own.
   */
  private var showDefaultAvatar = false
  private var defaultAvatar: Drawable? = null
  /**
   * Non-null only between attach and detach, so default-avatar requests made outside that span do
   * nothing.
   */
  private var avatarRequest: AvatarImageLoader? = null
  private var circle = CircleGeometry()
    /**
     * Shared across draws; applyCircleMask resets it each time because it ends every call with
     * SRC_IN set.
     */
    private val maskPaint = Paint()

  private val lazyTextPaint: Paint by lazy { createTextPaint() }
  private val lazyDescBottomMargin: Int by lazy { resources.getDimensionPixelSize(R.dimen.member_profile_avatar_des_bottom_margin) }
  private val lazyDescShadowHeight: Int by lazy { resources.getDimensionPixelSize(R.dimen.member_profile_avatar_circle_width_height) }
  private val lazyAppData: ApiConfigProvider by lazy { ProviderRegistry.appData }
  private val lazyImageLoader: EtImageLoader by lazy { EtImageLoader.forView(this) }

  private var currentTarget: AnimatedImageViewTarget<ImageView, Drawable>? = null

  private var avatarAnimationEnabled = true

  constructor(context: Context) : super(context) {
    init(context, null)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    init(context, attrs)
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    init(context, attrs)
  }

  /**
   * Attribute index 0 is the background colour resource and index 1 the border width, defaulting
   * to the subclass hook. The oval background fills the whole view, so it shows as a ring around
   * the smaller image.
   */
  private fun init(context: Context, set: AttributeSet?) {
    setWillNotDraw(false)

    context.obtainStyledAttributes(set, ResourceIds.Styleables.CircleImageView).run {
      val backgroundRes = getResourceId(0, R.color.common_w1)
      borderWidth = getDimensionPixelSize(1, getDefaultBorderWidth())
      recycle()

      background = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(ContextCompat.getColor(this@CircleImageView.context, backgroundRes))
      }

    }
  }

  private fun createTextPaint() = Paint().apply {
    color = Color.WHITE
    textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics)
    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    isAntiAlias = true
  }

  protected open fun getDefaultBorderWidth() = 0

  /**
   * Bounds change only when the frame did, but the avatar request runs on every pass and relies on
   * its own size check. Example: a 100 by 100 view with a 6 px border gets 94 by 94 bounds and
   * radius 47.
   */
  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    if (changed) {
      bounds.set(0, 0, right - left - borderWidth, bottom - top - borderWidth)
      updateCircle()
    }
    requestDefaultAvatar()
  }

  /**
   * Derived from the width alone and placed at (r, r) in the coordinates of the bitmaps built from
   * bounds.
   */
  private fun updateCircle() {
    val radius: Float = bounds.width() / 2f
    circle.run {
      centerX = radius
      centerY = radius
      this.radius = radius
    }
  }

  override fun onDraw(canvas: Canvas) {
    if (isLayoutEmpty()) {
      super.onDraw(canvas)
      return
    }

    // The view's own drawable wins; anything that is not a BitmapDrawable with a live bitmap is
    // left to the stock ImageView drawing.
    val drawable = drawable ?: if (showDefaultAvatar) defaultAvatar else null
    val bitmap = (drawable as? BitmapDrawable)?.bitmap?.let {
      if (!it.isRecycled) it else null
    } ?: run {
      super.onDraw(canvas)
      return
    }

    // Each later step recycles the bitmap it was given, so by the end only circleBitmap is still
    // live and recycleBitmaps skips the rest.
    val scaledBitmap = ImageUtils.centerCrop(bitmap, bounds.width(), bounds.height())
    val descriptionBitmap = drawDescriptionShadow(scaledBitmap)
    val circleBitmap = applyCircleMask(descriptionBitmap)
    // Offsetting by half the border centres the image: with a 6 px border it lands at 3,3, leaving
    // 3 px of background on every side.
    canvas.drawBitmap(circleBitmap, (bounds.left + borderWidth) / 2f, (bounds.top + borderWidth) / 2f, null)
    drawDescription(canvas)
    recycleBitmaps(scaledBitmap, descriptionBitmap, circleBitmap)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    avatarRequest = AvatarImageLoader(imageLoader, appData)
    requestDefaultAvatar()
  }

  /**
   * Clears the pending target through the image loader and drops both references; the next attach
   * builds a fresh loader.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    imageLoader.clear(currentTarget)
    currentTarget = null
    avatarRequest = null
  }

  /**
   * Null and already recycled entries are skipped, so one bitmap may be passed more than once.
   */
  private fun recycleBitmaps(vararg bitmaps: Bitmap?) {
    for (bitmap in bitmaps) {
      bitmap?.takeIf { !it.isRecycled }?.recycle()
    }
  }

  private fun requestDefaultAvatar() {
    if (!showDefaultAvatar) {
      return
    }

    if (isLayoutEmpty()) {
      Logger.logDebug(tag, "[requestDefaultAvatarDrawable] not layout yet")
      return
    }

    val requestWidth = (bounds.right - bounds.left)
    val requestHeight = (bounds.bottom - bounds.top)
    // A bitmap avatar is kept at any size because onDraw crops it anyway; any other drawable is
    // reloaded when its intrinsic size differs from bounds. Example: 94 by 94 bounds and a 94 by
    // 94 drawable mean no new load.
    val shouldRequestNewAvatarDrawable = defaultAvatar?.run {
      when (this) {
        is BitmapDrawable -> bitmap == null || bitmap.isRecycled
        else -> requestWidth != intrinsicWidth || requestHeight != intrinsicHeight
      }
    } ?: true

    if (!shouldRequestNewAvatarDrawable) {
      return
    }

    // Before attach there is no loader and nothing is requested; onAttachedToWindow calls back
    // here.
    avatarRequest?.run {
      val target = object : AnimatedImageViewTarget<ImageView, Drawable>(this@CircleImageView) {
        override fun setResource(resource: Drawable?) = applyAvatar(resource)

        // A failure keeps the previous avatar unless the loader supplies an error drawable, which
        // then replaces it.
        override fun onLoadFailed(errorDrawable: Drawable?) {
          Logger.logWarn(this@CircleImageView.tag, "[onLoadFailed] failed to load avatar")

          errorDrawable?.let {
            this@CircleImageView.defaultAvatar = it
            this@CircleImageView.invalidate()
          }
        }

        private fun applyAvatar(avatarDrawable: Drawable?) {
          avatarDrawable?.let {
            this@CircleImageView.defaultAvatar = it
            this@CircleImageView.invalidate()
          }
        }
      }.apply {
        useTagId(R.id.default_avatar)
        setAnimationEnabled(avatarAnimationEnabled)
      }

      // The request is sized to bounds, not to the full view.
      load(Drawable::class.java, requestWidth, requestHeight)
          .into(target)
      currentTarget = target
    }
  }

  private fun drawDescriptionShadow(bitmap: Bitmap): Bitmap {
    if (description.isNullOrEmpty()) {
      return bitmap
    }

    // The input is copied at bounds size and then recycled, so callers must use only the returned
    // bitmap. Example: bounds height 94 and a 30 px shadow give a gradient from y 64 to 94.
    val descShadowBitmap = Bitmap.createBitmap(
            bounds.width(),
            bounds.height(),
            configOf(bitmap)
    )
    Canvas(descShadowBitmap).run {
      /* Bitmap */
      val srcRect = bounds
      val dstRect = bounds
      drawBitmap(bitmap, srcRect, dstRect, null)
      /* Shadow */
      val shadowTop = dstRect.height() - descShadowHeight
      val firstColor = ContextCompat.getColor(context, R.color.circle_avatar_shadow_start)
      val lastColor = ContextCompat.getColor(context, R.color.circle_avatar_shadow_end)
      val shadowPaint = Paint().apply {
        shader = LinearGradient(
                0f,
                shadowTop.toFloat(),
                0f,
                dstRect.height().toFloat(),
                firstColor,
                lastColor,
                Shader.TileMode.REPEAT
        )
      }
      drawRect(0f, shadowTop.toFloat(), dstRect.width().toFloat(), dstRect.height().toFloat(), shadowPaint)
    }
    recycleBitmaps(bitmap)

    return descShadowBitmap
  }

  private fun applyCircleMask(bitmap: Bitmap): Bitmap {
    val circleBitmap = Bitmap.createBitmap(
            bounds.width(),
            bounds.height(),
            configOf(bitmap)
    )
    val canvas = Canvas(circleBitmap)

    // Clearing to transparent first keeps everything outside the circle see-through after the
    // SRC_IN pass.
    canvas.drawARGB(0x00, 0x00, 0x00, 0x00)
    maskPaint.run {
      reset()
        color = ContextCompat.getColor(context, R.color.circle_paint_color)
        isAntiAlias = true
    }

    canvas.drawCircle(circle.centerX, circle.centerY, circle.radius, maskPaint)
    // SRC_IN keeps image pixels only where the circle was painted; only the mask colour's alpha
    // matters.
    maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(bitmap, 0f, 0f, maskPaint)
    recycleBitmaps(bitmap)
    return circleBitmap
  }

  private fun drawDescription(canvas: Canvas) {
    description?.takeIf { it.isNotEmpty() }?.let {
      // Example: bounds width 94, text width 40 and border 6 give x = 30 in integer maths; the
      // baseline is the bounds height minus descBottomMargin plus the full border.
      val startX: Float = ((bounds.width() - textBounds.width() + borderWidth) / 2).toFloat()
      val startY: Float = (bounds.height() - descBottomMargin + borderWidth).toFloat()
      canvas.drawText(it, startX, startY, textPaint)
    }
  }

  // Falls back to ARGB_8888 when the source bitmap has no config
  private fun configOf(bitmap: Bitmap?): Bitmap.Config {
    return bitmap?.config ?: Bitmap.Config.ARGB_8888
  }

  /**
   * Bounds are zero before the first changed layout and negative when the border exceeds the view;
   * both count as empty.
   */
  private fun isLayoutEmpty(): Boolean {
    val width = bounds.right - bounds.left
    val height = bounds.bottom - bounds.top
    return (width <= 0) || (height <= 0)
  }

  /**
   * Animated avatars stay on their first frame from now on, including the one loading now.
   */
  fun disableAnimation() {
    avatarAnimationEnabled = false
    currentTarget?.setAnimationEnabled(false)
  }

  fun drawDefaultAvatar() {
    Logger.logDebug(tag, "[drawDefaultAvatar]")
    showDefaultAvatar = true
    requestDefaultAvatar()
  }

  /**
   * Null is stored as an empty string, which drawing treats as no description; an unchanged value
   * skips re-measuring and redrawing.
   */
  fun setDescription(description: String?) {
    var txt = description ?: ""
    if (txt == this.description) {
      return
    }
    this.description = txt
    textPaint.getTextBounds(txt, 0, txt.length, textBounds)
    invalidate()
  }

  /**
   * Takes dp and rebuilds bounds from the current size; before the first layout that size is 0, so
   * bounds go negative and drawing waits.
   */
  fun setBorderWidth(dp: Int) {
    val borderWidthPx = ViewUtils.dpToPx(dp, context.resources.displayMetrics)
    if (borderWidthPx != borderWidth) {
      borderWidth = borderWidthPx
      bounds.set(0, 0, width - borderWidth, height - borderWidth)
      updateCircle()
      invalidate()
    }
  }

  private val appData: ApiConfigProvider
    get() = lazyAppData

  private val descBottomMargin: Int
    get() = lazyDescBottomMargin

  private val descShadowHeight: Int
    get() = lazyDescShadowHeight

  private val imageLoader: EtImageLoader
    get() = lazyImageLoader

  private val textPaint: Paint
    get() = lazyTextPaint

  class CircleGeometry {
    var centerX: Float = 0f
    var centerY: Float = 0f

    var radius: Float = 0f
  }
}
