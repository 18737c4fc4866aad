/*
 * Shows a TIMS warning popup whose views sit in lateinit fields, and those fields must be assigned
 * before any setter, setUp or detach runs. Each setter returns the popup so calls can be chained,
 * and inputs outside the accepted ranges leave the current view contents unchanged. setUp starts
 * the pole view's frame animation and switches to speed-limit mode, and detaching from the window
 * stops that animation. showPopupStack labels the stack using the shared container's child count.
 */
package com.jallatro.trafficcarma.ui.bottompopup

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.service.TestDriveService
import com.jallatro.trafficcarma.ui.ApplicationTextView
import com.jallatro.trafficcarma.util.monitoring.TimeStamper

/**
 * TIMSPopup
 * Bottom popup showing a TIMS warning with a speed limit sign, warning texts and a shield image.
 */
open class TIMSPopup : BottomPopup {
    protected lateinit var testDriveService: TestDriveService

    /**
     * Closes this popup first, then passes true to the container's disableTIMSPopup.
     */
    protected fun closeButton() {
        close()
        container.disableTIMSPopup(true)
    }

    /**
     * Stays -1 until setMessageID is called, and getMessageID returns it unchanged.
     */
    private var messageID: Int = -1
    fun setMessageID(value: Int): TIMSPopup {
        messageID = value; return this
    }

    fun getMessageID(): Int {
        return messageID
    }

    /**
     * The pole background must be an AnimationDrawable, or this cast throws ClassCastException.
     * The call below uses the default true, so any pedestrian-crossing mode is reset.
     */
    fun setUp() {
        // resume animation
        (poleView.background as AnimationDrawable).start()

        setAsSpeedLimit()
    }

    lateinit var title: ApplicationTextView

    fun setTitle(title: String): TIMSPopup {
        this.title.setText(title); return this
    }


    lateinit var speedLimitTitleTextView: TextView
    lateinit var speedLimitSpeedTextView: TextView
    lateinit var speedLimitPedXingTextView: TextView

    lateinit var speedTextView: TextView
    lateinit var warningLineTextView: TextView
    lateinit var outterWarningTextView_line1: TextView
    lateinit var outterWarningTextView_line2: TextView

    lateinit var leftContainer: FrameLayout

    /**
     * True shows the speed-limit title and speed views and hides the pedestrian-crossing view,
     * while false does the reverse, so only one mode is visible at a time.
     */
    fun setAsSpeedLimit(asSpeedLimit: Boolean = true): TIMSPopup {
        if (asSpeedLimit) {
            speedLimitPedXingTextView.visibility = View.GONE
            speedLimitTitleTextView.visibility = View.VISIBLE
            speedLimitSpeedTextView.visibility = View.VISIBLE
        } else {
            speedLimitPedXingTextView.visibility = View.VISIBLE
            speedLimitTitleTextView.visibility = View.GONE
            speedLimitSpeedTextView.visibility = View.GONE
        }

        return this
    }

    private val speedLimitRange = 5..99

    /**
     * Values outside 5..99 are ignored. For example, 120 leaves both the mode and the shown number
     * as they were, while 30 switches to speed-limit mode and shows "30".
     */
    fun setSpeedLimit(speedLimit: Int): TIMSPopup {
        if (speedLimitRange.contains(speedLimit)) {
            setAsSpeedLimit()
            speedTextView.text = speedLimit.toString()
        }

        return this
    }

    /**
     * Allowed number of words in the outer warning.
     */
    private val warningMessageWordRange = 1..2

    fun setOutterWarning(outterWarning: String): TIMSPopup {
        // Splits on runs of spaces, so "SLOW  DOWN" gives two words. A leading space yields an
        // empty first element that still counts as a word.
        val wordList = outterWarning.split(" +".toRegex())

        if (warningMessageWordRange.contains(wordList.size)) {
            outterWarningTextView_line1.text = wordList[0]
            outterWarningTextView_line2.text = if (wordList.size > 1) wordList[1] else ""
        }

        return this
    }

    fun setInnerWarning(innerWarning: String): TIMSPopup {
        findViewById<TextView>(R.id.inner_warning)!!.text = innerWarning

        return this
    }

    fun setWarningShieldImage(drawableImageResouceID: Int): TIMSPopup {
        // Inflates a new shield layout on each call and replaces whatever the left container held.
        // If that layout has no R.id.shield view, the container is left as it was.
        View.inflate(context, R.layout.tims_generic_shield_layout, null)?.apply shieldLayout@{
            findViewById<ImageView>(R.id.shield)?.apply {
                setImageResource(drawableImageResouceID)
                leftContainer.removeAllViews()
                leftContainer.addView(this@shieldLayout)
            }
        }

        return this
    }

    lateinit var titleBarIcon: ImageView
    fun setTitleBarIcon(titleBarIconResourceID: Int): TIMSPopup {
        titleBarIcon.setImageResource(titleBarIconResourceID)

        return this
    }

    lateinit var popupCount: TextView
    lateinit var popupStack: ImageView
    lateinit var poleView: ImageView

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        TimeStamper.mark(tag, "TIMS POPUP Window ATTACHED/VISIBLE")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        (poleView.background as AnimationDrawable).stop()
        TimeStamper.mark(tag, "TIMS POPUP Window DETACHED/INVISIBLE")
    }

    private val tag: String = "TIMSPopup"

    constructor(context: Context) :
        super(context) {

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
        super(context, attrs, defStyle) {

    }

    constructor(context: Context, attrs: AttributeSet) :
        super(context, attrs) {

    }

    override fun showPopupStack(show: Boolean) {
        if (show) {
            popupStack.visibility = View.VISIBLE
            // Formats the label with 1 and the container's child count minus one, so 4 children
            // give the arguments 1 and 3.
            popupCount.text = resources.getString(R.string.label_popup_count, 1, container.childCount - 1)
            popupCount.visibility = View.VISIBLE
        } else {
            // The stack image keeps its layout space while hidden, but the count view takes none.
            popupStack.visibility = View.INVISIBLE
            popupCount.visibility = View.GONE
        }
    }
}
