/*
 * Draws a countdown gauge: a 300-degree ring in the circle colour, an overlay arc in the
 * background colour whose sweep comes from the time left, and a text label near the top. init
 * reads colours, sizes and typeface from XML attributes. onAttachedToWindow then builds the
 * bounds, paints and text position that onDraw needs. Callers report progress through
 * setValueOfDegrees, which posts a message to SpeedHandler so the view redraws. flashStart runs an
 * endless animator that toggles flashOn, and onDraw switches to onFlashDraw while it runs;
 * flashStop, also called on detach, ends that.
 */
package com.jallatro.trafficcarma.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.jallatro.trafficcarma.R

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CircularCounter : View {
    private val log: Logger = LoggerFactory.getLogger(CircularCounter::class.java)

    private lateinit var circleBounds: RectF
    // First shape
    private lateinit var circlePaint: Paint
    // Background
    private lateinit var mBackgroundPaint: Paint
    /**
     * Colour of the overlay arc, and of the whole ring during the off phase of flashing; it is
     * never passed to View's own background.
     */
    private var backgroundColor = 0
    // TEXT ATTRIBUTES
    private lateinit var mTextPaint: Paint
    /**
     * Reaches mTextPaint only when setupPaints runs.
     */
    var textColor = 0
        set(textColor) {
            field = textColor
        }
    private lateinit var mSpinHandler: SpeedHandler
    /**
     * Stroke width of both arcs; setupBounds also insets the bounds by half of it.
     */
    private var circleWidth = 0f
    private var textSize = 0f
    /**
     * Sweep of the overlay arc as computed by setValueOfDegrees; for timeLeft within 0..totalTime
     * it stays within 0..300.
     */
    internal var currentDegrees = 0

    /**
     * Used as both start angle and sweep. Canvas angles run clockwise from 3 o'clock, so the ring
     * runs from 300 to 600 (240) degrees and leaves a 60-degree gap centred on 12 o'clock, where
     * the text sits.
     */
    private val TOTALCIRCLEDEGRESS = 300
    private var circleColor = 0
        set(firstColor) {
            field = firstColor
        }
    private var mTextPosX = 0f
    private var mTextPosY = 0f
    private var typeFace: Typeface? = null

    private lateinit var flashAnimator: ValueAnimator
    /**
     * True while the flashing ring shows the normal arcs, false while it shows the whole ring in
     * the background colour.
     */
    private var flashOn = false
    private var secondsToCountdownFrom : String = "-"

    constructor(context: Context) : super(context) {
        init(null, 0, 0)
    }
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(
        context,
        attrs
    ) {
        init(attrs, 0, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs, defStyleAttr, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(attrs, defStyleAttr, defStyleRes)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val applicationFonts = ApplicationFonts_.getInstance_(context)
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.CircularMeter,
            defStyleAttr,
            defStyleRes
        )

        // Defaults are set before the loop, so any attribute missing from the XML keeps them.
        textSize = resources
            .getDimensionPixelSize(R.dimen.circular_counter_textSize).toFloat()
        textColor = Color.BLACK
        circleWidth = resources
            .getDimension(R.dimen.circular_counter_line_width)
        backgroundColor = Color.BLACK
        circleColor = Color.GRAY

        val indexCount = array.indexCount
        // getIndex returns only attributes actually present, so the loop visits just those.
        for (i in 0 until indexCount) {
            val index = array.getIndex(i)
            // Attribute indices of the CircularMeter styleable
            when (index) {
                0 -> {
                    // The stored integer is used as an ordinal into ApplicationFontType;
                    // setTypeface only stores the result until setupPaints copies it to
                    // mTextPaint.
                    val typeface =
                        array.getInt(index, 0)
                    val typeFace = applicationFonts.getTypeFace(
                        ApplicationFonts.ApplicationFontType
                            .values()[typeface]
                    )
                    setTypeface(typeFace)
                }
                1 -> backgroundColor = array.getColor(index, Color.BLACK)
                2 -> circleColor = array.getColor(index, Color.GRAY)
                3 -> circleWidth = array.getDimension(
                    index, resources
                        .getDimension(R.dimen.circular_counter_line_width)
                )
                4 -> textColor = array.getColor(index, Color.BLACK)
                5 -> textSize = array.getDimension(
                    index, resources
                        .getDimensionPixelSize(R.dimen.circular_counter_textSize)
                        .toFloat()
                )
            }
        }

        // Counts 0 to 2 and back forever; the listener added in flashStart maps the values to
        // flashOn. Duration is set per call to flashStart.
        flashAnimator = ValueAnimator.ofInt(0, 2).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The handler is created once and kept across detach and attach; before the first attach,
        // refreshCounter skips the redraw message.
        if (!this::mSpinHandler.isInitialized) {
            mSpinHandler = SpeedHandler(this)
        }
        // Order matters: setupTextPosition reads circleBounds and measures with mTextPaint, so
        // both must exist first.
        setupBounds()
        setupPaints()
        setupTextPosition()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        flashStop()
    }

    /**
     * Reapplies colours, sizes and typeface after the setters, which only store values; it does
     * not invalidate by itself.
     */
    fun refresh() {
        setupPaints()
    }

    private fun setupPaints() {
        // Paints are created once and then updated in place, so repeated calls allocate no new
        // Paint objects.
        if (!this::circlePaint.isInitialized) {
            circlePaint = Paint()
        }
        circlePaint.color = circleColor
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeWidth = circleWidth

        if (!this::mBackgroundPaint.isInitialized) {
            mBackgroundPaint = Paint()
        }
        mBackgroundPaint.color = backgroundColor
        mBackgroundPaint.isAntiAlias = true
        mBackgroundPaint.style = Paint.Style.STROKE
        mBackgroundPaint.strokeWidth = circleWidth

        if (!this::mTextPaint.isInitialized) {
            mTextPaint = Paint()
        }
        mTextPaint.color = textColor
        mTextPaint.style = Paint.Style.FILL
        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = textSize
        mTextPaint.typeface = typeFace
        mTextPaint.textAlign = Paint.Align.LEFT
    }

    private fun setupBounds() {
        // Inset by half the stroke width so the arc stays inside the view
        val paddingTop = paddingTop + circleWidth / 2
        val paddingBottom = paddingBottom + circleWidth / 2
        val paddingLeft = paddingLeft + circleWidth / 2
        val paddingRight = paddingRight + circleWidth / 2
        // Uses layoutParams width and height rather than the measured size, so the ring fits only
        // when those hold pixel sizes. For example, 200x200 with no padding and a 20 px stroke
        // gives (10, 10, 190, 190).
        circleBounds = RectF(
            paddingLeft,
            paddingTop, layoutParams.width -
                    paddingRight, layoutParams.height - paddingBottom
        )
    }

    private fun setupTextPosition() {
        val textBounds = Rect()
        // Measures a single '@' glyph. With bounds 10..190 and a glyph 20 wide and 24 high, X is
        // 100 - 10 = 90 and Y is 10 + 18 = 28; longer labels extend to the right of that X.
        mTextPaint.getTextBounds("@", 0, 1, textBounds)
        mTextPosX = circleBounds.centerX() - textBounds.width() / 2
        mTextPosY = circleBounds.top + textBounds.height() * 0.75f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // While the animator runs, drawing is fully delegated and flashOn picks the variant.
        if (flashAnimator.isRunning) {
            onFlashDraw(canvas)
        } else {
            // Draw the whole arc
            canvas.drawArc(
                circleBounds,
                TOTALCIRCLEDEGRESS.toFloat(),
                TOTALCIRCLEDEGRESS.toFloat(),
                false,
                circlePaint
            )
            // Draw the arc for the current degrees
            if(doBackgroundDraw)
                // doBackgroundDraw is a one-shot skip set when the time left equals the total.
                // This pass draws no overlay and resets the flag, so later passes draw it again.
                canvas.drawArc(
                    circleBounds,
                    TOTALCIRCLEDEGRESS.toFloat(),
                    currentDegrees.toFloat(),
                    false,
                    mBackgroundPaint
                )
            else
                doBackgroundDraw = true
            // Draw the inner text
            canvas.drawText(
                secondsToCountdownFrom,
                mTextPosX,
                mTextPosY,
                mTextPaint
            )
        }
    }

    private fun onFlashDraw(canvas: Canvas) {
        // During the on phase both arcs draw as usual. During the off phase the overlay paint
        // covers all 300 degrees, so the ring shows only the background colour.
        if (flashOn) {
            // Draw the whole arc
            canvas.drawArc(
                circleBounds,
                TOTALCIRCLEDEGRESS.toFloat(),
                TOTALCIRCLEDEGRESS.toFloat(),
                false,
                circlePaint
            )

            // Draw the arc for the current degrees
            canvas.drawArc(
                circleBounds,
                TOTALCIRCLEDEGRESS.toFloat(),
                currentDegrees.toFloat(),
                false,
                mBackgroundPaint
            )

        } else {
            // Draw the whole arc in the background color
            canvas.drawArc(
                circleBounds,
                TOTALCIRCLEDEGRESS.toFloat(),
                TOTALCIRCLEDEGRESS.toFloat(),
                false,
                mBackgroundPaint
            )
        }



        // Draw the inner text
        val centerX: Float = circleBounds.centerX()
        // Unlike onDraw, the text starts at the ring's centre X instead of mTextPosX, and
        // alignment stays left.
        canvas.drawText(
            secondsToCountdownFrom,
            centerX,
            mTextPosY,
            mTextPaint
        )
    }

    fun setValueOfDegrees(
        totalTime: Int,
        timeLeft: Int
    ) {
        // A zero total leaves the sweep at 0 and returns without asking for a redraw.
        if (totalTime == 0) {
            currentDegrees = 0
            return
        } else {
            // Integer maths truncates. A total of 60 with 15 left gives 15*300/60 = 75, so the
            // overlay sweeps 300 - 75 = 225 degrees; with 0 left it sweeps 300.
            currentDegrees = timeLeft * TOTALCIRCLEDEGRESS / totalTime

            // When the time left equals the total, the raw value 300 is kept, but the flag is
            // cleared so the next normal draw shows no overlay.
            if (currentDegrees != TOTALCIRCLEDEGRESS) {
                currentDegrees = TOTALCIRCLEDEGRESS - currentDegrees
            }
            else
                doBackgroundDraw = false

        }

        // While flashing, the animator listener's invalidate calls handle redraws, so no message
        // is posted.
        if (!flashAnimator.isRunning) {
            refreshCounter()
        }
    }

    private fun refreshCounter() {
        // Clean any ongoing animation
        clearAnimation()
        // And refresh the view
        setupPaints()
        // The redraw goes through SpeedHandler's queue, so invalidate runs on the handler's looper
        // thread.
        if(this::mSpinHandler.isInitialized)
            mSpinHandler.sendEmptyMessage(0)
    }

    /**
     * This and the setters below only store values; they take effect when setupPaints next runs,
     * for example through refresh.
     */
    fun setTextSize(size: Float) {
        this.textSize = size
    }

    fun setFirstColor(color: Int) {
        circleColor = color
    }

    /**
     * Overrides View's method without calling super, so only the arc colour changes and the view's
     * background does not.
     */
    override fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    fun setTypeface(typeface: Typeface) {
        this.typeFace = typeface
    }

    fun flashStart(duration: Long) {
        // isStarted also covers a pending start delay, so a repeated call never restarts the
        // animator or adds another listener.
        if (flashAnimator.isRunning) {
            return
        }

        if (flashAnimator.isStarted) {
            return
        }

        // Clears any listener left from an earlier start so that flashOn is driven by exactly one.
        flashAnimator.removeAllUpdateListeners()
        flashAnimator.duration = duration
        flashAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                // IntEvaluator truncates fraction times 2, so 0 covers the first half of each
                // pass, 1 the second, and 2 appears only at the very end. With REVERSE and a 500
                // ms duration, the ring is on for 250 ms, then alternates off and on for 500 ms
                // each. invalidate runs only when the state changes.
                val animatedValue = animator.animatedValue

                if (animatedValue == 0) {
                    if (!flashOn) {
                        flashOn = true
                        invalidate()
                    }
                } else if (animatedValue == 1) {
                    if (flashOn) {
                        flashOn = false
                        invalidate()
                    }
                }
            }
        })

        flashAnimator.start()
    }

    fun flashStop() {
        // After cancel, isRunning is false, so the next onDraw takes the normal path; flashOn
        // keeps its last value.
        flashAnimator.cancel()
        flashAnimator.removeAllUpdateListeners()
    }

    fun setSecondsToCountdownFrom(secondsToCountdownFrom: String) {
        // Stored only; the label appears on the next redraw.
        this.secondsToCountdownFrom = secondsToCountdownFrom
    }
    /**
     * Handler() binds to the looper of the thread that creates it, here the one running
     * onAttachedToWindow; each message only invalidates the view.
     */
    private class SpeedHandler(private val circularCounter: CircularCounter) :
        Handler() {
        override fun handleMessage(msg: Message) {
            circularCounter.invalidate()
            super.handleMessage(msg)
        }

    }

    /**
     * One-shot flag: setValueOfDegrees clears it and the next normal onDraw sets it again.
     */
    private var doBackgroundDraw = true
}
