package net.lantetix.phone.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ResourceIds
import net.lantetix.phone.util.ViewUtils

@SuppressLint("ResourceAsColor")
class CodeVerificationView : AppCompatEditText {
    /**
     *  número de cifras no código.
     */
    private var length: Int = 6

    /**
     *  largura do traço quando o quadro é desenhado ao redor de cada célula no código
     */
    private var strokeWidth: Int = 0

    /**
     *  cor de fundo de cada célula
     */
    @ColorInt private var frameBgColor: Int = 0

    /**
     *  cor do traço do quadro
     */
    @ColorInt private var frameStrokeColor: Int = 0

    /**
     *  se desenha o quadro ao redor de cada cifra
     */
    private var showFrame: Boolean = false

    /**
     *  relação entre altura e largura de cada célula
     */
    private var aspectRatio: Float = 0.0f

    /**
     *  cor dos dígitos
     */
    @ColorInt private var digitColor: Int = 0

    /**
     *  o espaçamento em px entre os códigos dígitos
     */
    private var cellSpacing: Int = 0
    private var cellWidth: Float = 0.toFloat()
    private var cellHeight: Float = 0.toFloat()
    private lateinit var frameStrokePaint: Paint
    private lateinit var frameBgPaint: Paint
    private lateinit var digitPaint: Paint


    /**
     * Escutar para o resultado da verificação
     */
    private var verificationListener: VerificationListener? = null

    private val textWatcher: CodeTextWatcher = CodeTextWatcher()


    /*=====================
			Init
	=====================*/

    constructor(context: Context?) : super(context) {
        with(resources) {
            strokeWidth = ViewUtils.dpToPx(1, displayMetrics)
            frameBgColor = resolveColor(R.color.common_w1)
            frameStrokeColor = resolveColor(R.color.common_gr2)
            showFrame = true
            aspectRatio = 1.1f
            digitColor = resolveColor(R.color.common_b1)
            cellSpacing = ViewUtils.dpToPx(18, displayMetrics)
        }
        init()
    }

    constructor(ctx: Context?, attrs: AttributeSet?) : super(ctx, attrs) {
        with(resources) {
            strokeWidth = ViewUtils.dpToPx(1, displayMetrics)
            frameBgColor = resolveColor(R.color.common_w1)
            frameStrokeColor = resolveColor(R.color.common_gr2)
            showFrame = true
            aspectRatio = 1.1f
            digitColor = resolveColor(R.color.common_b1)
            cellSpacing = ViewUtils.dpToPx(18, displayMetrics)
        }
        init(attrs)
    }

    constructor(ctx: Context?, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        with(resources) {
            strokeWidth = ViewUtils.dpToPx(1, displayMetrics)
            frameBgColor = resolveColor(R.color.common_w1)
            frameStrokeColor = resolveColor(R.color.common_gr2)
            showFrame = true
            aspectRatio = 1.1f
            digitColor = resolveColor(R.color.common_b1)
            cellSpacing = ViewUtils.dpToPx(18, displayMetrics)
        }
        init(attrs)
    }

    /**
     * Inicialize este editText
     */
    private fun init(attrs: AttributeSet? = null) {
        isFocusableInTouchMode = true
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        attrs?.let {
            // The XML values override the constructor defaults, so this must run before the paints
            // and the length filter read them.
            loadAttributes(it)
        }
        initPaints()
        // Cell positions start at zero and use the full width, so the padding must stay at zero.
        setPadding(0, 0, 0, 0)
        // This replaces any existing filters and uses the length after XML loading, so input never
        // exceeds the cell count.
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }

    /**
     * Carregue os atributos definidos no XML.
     */
    private fun loadAttributes(attrs: AttributeSet) {
        // The numeric indices are positions in this styleable array, not attribute ids.
        val a: TypedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.CodeVerificationView)
        // o número de cifras em um código
        length = a.getInteger(9, length)
        // a largura traço quando o quadro é desenhado ao redor de cada célula no código de verificação
        strokeWidth = a.getDimensionPixelSize(6, strokeWidth)
        // cor de fundo de cada célula
        frameBgColor = a.getColor(1, frameBgColor)
        // cor do traço do quadro
        frameStrokeColor = a.getColor(5, frameStrokeColor)
        // se desenha o quadro ao redor de cada cifra
        showFrame = a.getBoolean(2, showFrame)
        // relação entre altura e largura de cada célula
        aspectRatio = a.getFloat(4, aspectRatio)
        // cor dos dígitos
        digitColor = a.getColor(0, digitColor)
        cellSpacing = a.getDimensionPixelSize(8, cellSpacing)
        a.recycle()
    }

    /**
     * Configure as tintas
     */
    private fun initPaints() {
        frameBgPaint = Paint().apply {
            color = frameBgColor
            style = Paint.Style.FILL
        }
        frameStrokePaint = Paint().apply {
            color = frameStrokeColor
            style = Paint.Style.STROKE
            strokeWidth = this@CodeVerificationView.strokeWidth.toFloat()
        }
        digitPaint = Paint().apply {
            color = digitColor
            isAntiAlias = true
        }
    }

    /**
     * Ao tocar, pede o foco e mostra o teclado virtual.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_DOWN) {
            requestFocus()
            ViewUtils.showKeyboard(this)
            // Returning false on ACTION_DOWN skips the base touch handling, so the rest of the
            // gesture does not reach this view.
            false
        } else super.onTouchEvent(event)
    }


    /*=====================
			Overrides
	=====================*/
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        val parentWidth: Int = MeasureSpec.getSize(widthMeasureSpec)

        // Any mode other than EXACTLY falls back to the screen width, even when AT_MOST gives a
        // smaller limit.
        val width: Int = if (widthMode == MeasureSpec.EXACTLY) parentWidth else ViewUtils.getScreenWidth(context)

        // Largura de cada célula descontando o espaçamento entre elas
        cellWidth = (width - cellSpacing * length).toFloat() / length
        cellHeight = cellWidth * aspectRatio

        // Height always comes from width and aspect ratio; heightMeasureSpec is ignored. 126 * 1.1
        // = 138.6 is truncated to 138.
        setMeasuredDimension(width, cellHeight.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        if (canvas != null) {
            val text: String = text?.toString() ?: ""
            val cellWidth = this.cellWidth
            val cellHeight = this.cellHeight
            // metade da largura do traço, para o quadro ficar dentro da célula
            val halfStrokeWidth: Float = (this.strokeWidth * 0.5).toFloat()
            // Digits use the view's own text paint, so their size follows the view's text size.
            // The colour is reset on every draw.
            val paint: Paint = paint
            val fontMetrics = paint.fontMetrics
            paint.apply {
                textAlign = Paint.Align.CENTER
                color = digitColor
            }

            for (i: Int in 0 until length) {
                val cellLeft = cellWidth * i + cellSpacing * i

                if (showFrame) {
                    val cellRight: Float = cellLeft + cellWidth
                    canvas.drawRect(cellLeft, 0.toFloat(), cellRight, cellHeight, frameBgPaint) // fundo
                    canvas.drawRect(cellLeft + halfStrokeWidth, halfStrokeWidth, cellRight - halfStrokeWidth, cellHeight - halfStrokeWidth, frameStrokePaint) // traço
                }

                if (i < text.length) {
                    // The baseline centres the line box in the cell. Top is negative, so
                    // subtracting it moves the baseline down from the box's upper edge.
                    canvas.drawText(text[i].toString(), (cellLeft + cellWidth / 2), ((cellHeight - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top, paint)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added on attach and removed on detach. A view that is reattached
        // therefore never holds two watchers, and gets no callbacks while it is detached.
        addTextChangedListener(textWatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(textWatcher)
    }


    @ColorInt
    private fun resolveColor(@ColorRes resourceId: Int): Int {
        return ContextCompat.getColor(context, resourceId)
    }
    /*=====================
		   Setters
	=====================*/
    fun setVerificationListener(listener: VerificationListener?) {
        this.verificationListener = listener
    }


    /*=====================
		   Listeners
	=====================*/
    /**
     * Interface para escutar onCodeChanged e onCodeComplete
     */
    interface VerificationListener {
        fun onCodeChanged(code: CharSequence, start: Int, before: Int, count: Int)
        fun onCodeComplete(code: CharSequence)
    }

    /**
     * TextWatcher para chamar o VerificationListener
     */
    inner class CodeTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // This reads the view's current text rather than s. Once the text reaches length,
            // onCodeComplete replaces onCodeChanged, and it fires again on every change made at
            // full length.
            val str: CharSequence = text ?: ""
            // The view is redrawn before the listener runs, so the listener sees the cells already
            // updated.
            invalidate()
            if (str.length == length) {
                verificationListener?.onCodeComplete(str)
            } else {
                verificationListener?.onCodeChanged(str, start, before, count)
            }
        }

        override fun afterTextChanged(s: Editable) {
        }

    }

}
