/*
 * Shows one traffic-signal phase as a colored countdown on a CircularCounter, with a text label
 * and an arrow image whose named vector paths are shown, hidden or recolored per allowed maneuver.
 * setDefaultState stores a reduced maneuver bitmask, and setSignalInfo, setStale, setNoData and
 * setOther all go through updateView, which colors the counter and redraws the arrows from the
 * shared maneuvers field. counter and label must be assigned before any of these calls, and
 * afterViews must run after counter is set so that defaultTextColor holds the counter's own text
 * color. imageView is optional: without it, arrow drawing is skipped.
 */
package com.jallatro.trafficcarma.ui.bottompopup

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.devs.vectorchildfinder.VectorChildFinder
import com.devs.vectorchildfinder.VectorDrawableCompat
import com.jallatro.trafficcarma.R
import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo
import com.jallatro.trafficcarma.ui.CircularCounter
import org.slf4j.LoggerFactory

open class SpatCountDownView : FrameLayout
{
    // Used only to log vector path names that could not be found.
    private val log = LoggerFactory.getLogger(SpatCountDownView::class.java.getSimpleName())

    // These three maps are rebuilt on every setManeuverAndColor call and are keyed by vector path
    // name; a name whose lookup failed is simply absent.
    lateinit var turnPaths: Map<String, VectorDrawableCompat.VFullPath>
    lateinit var leftTurnSegmentPaths: Map<String, VectorDrawableCompat.VFullPath>
    lateinit var uTurnSegmentPaths: Map<String, VectorDrawableCompat.VFullPath>
    var signalGroupKey: String = ""
    // Bitmask using the bits named below: 4 right, 8 straight, 16 left, 32 u-turn.
    var maneuvers: Int = 0
    // Stays 0 until afterViews runs; updateView resets the counter text to it each time.
    var defaultTextColor = 0
    // When true, non-red phases show the disabled-data string instead of the remaining seconds.
    @JvmField
    var disableCountdownLabel: Boolean = false

    // A green phase flashes once its formatted remaining time is at or below this many seconds,
    // and only while disableCountdownLabel is set.
    @JvmField
    var countFlashStartSeconds = 0
    @JvmField
    var counterFlashDuration = 0

    // counter and label are never checked before use, so calling an update before they are
    // assigned throws UninitializedPropertyAccessException; only imageView is guarded.
    lateinit var counter: CircularCounter

    lateinit var label: TextView

    lateinit var imageView: ImageView


    constructor(context: Context) : super(context)
    {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes)
    {
        init()
    }

    private fun init()
    {
        isEnabled = true
    }

    // Must run after counter is assigned and before the first updateView, otherwise the text color
    // is reset to 0.
    protected fun afterViews()
    {
        defaultTextColor = counter.textColor

    }

    // Looks up each name in the vector drawable; a failed lookup is logged and left out, so the
    // returned map can hold fewer entries than names given.
    fun setUpArrowVectorPaths(findChild: VectorChildFinder, vararg names: String):
            Map<String, VectorDrawableCompat.VFullPath>
    {
        val paths = mutableMapOf<String, VectorDrawableCompat.VFullPath>()
        for(name in names)
        {
            try {
                val path = findChild.findPathByName(name)
                paths.put(name, path)
            }
            catch(e: Exception)
            {
                log.debug("Could not VectorDrawable path for " + name)
            }
        }
        return paths
    }

    // Only stores the bitmask; the arrows change at the next updateView.
    fun setManuever(maneuver: Int)
    {
        this.maneuvers = maneuver
    }

    fun setRemainingTime(remainingTime: String)
    {
        counter.setSecondsToCountdownFrom(remainingTime)
    }

    // Order matters: text color is reset before setOther overrides it, and arrows are redrawn last
    // using the stored maneuvers.
    fun updateView(color: Int, signalState: SpatSignalInfo.SignalState)
    {
        counter.setFirstColor(color)
        counter.textColor = defaultTextColor
        setManeuverAndColor(maneuvers, color, signalState)
    }

    // The drawable is reloaded into imageView each call, so every path is recolored from scratch.
    // Example: maneuvers 24 (8+16) shows straight and left in the signal color and hides right and
    // u-turn.
    private fun setManeuverAndColor(maneuvers: Int, color: Int, signalState: SpatSignalInfo.SignalState) {
        this.maneuvers = maneuvers
        if (this::imageView.isInitialized) {
            val findChild = VectorChildFinder(getContext(), R.drawable.left_uturn_straight_right, imageView)
            turnPaths = setUpArrowVectorPaths(findChild, "straight", "left", "right", "uturn")
            leftTurnSegmentPaths = setUpArrowVectorPaths(findChild, "left_segment_head", "left_segment_1", "left_segment_2", "left_segment_3", "left_segment_4", "left_segment_5")
            uTurnSegmentPaths = setUpArrowVectorPaths(findChild, "uturn_segment_head", "uturn_segment_1", "uturn_segment_2", "uturn_segment_3", "uturn_segment_4", "uturn_segment_5", "uturn_segment_6")

            var hasLeftTurn = false
            var hasUTurn = false

            // Maneuver bits: 4 = right, 8 = straight, 16 = left, 32 = u-turn
            if (turnPaths.containsKey("straight")) {
                if ((maneuvers and 8) > 0) {
                    showVectorPath(turnPaths["straight"], color)
                } else {
                    hideVectorPath(turnPaths["straight"])
                }
            }

            if (turnPaths.containsKey("left")) {
                if ((maneuvers and 16) > 0) {
                    showVectorPath(turnPaths["left"], color)
                    hasLeftTurn = true
                } else {
                    hideVectorPath(turnPaths["left"])
                }
            }

            if (turnPaths.containsKey("right")) {
                if ((maneuvers and 4) > 0) {
                    showVectorPath(turnPaths["right"], color)
                } else {
                    hideVectorPath(turnPaths["right"])
                }
            }

            if (turnPaths.containsKey("uturn")) {
                if ((maneuvers and 32) > 0) {
                    showVectorPath(turnPaths["uturn"], color)
                    hasUTurn = true
                } else {
                    hideVectorPath(turnPaths["uturn"])
                }
            }

            // For a permissive phase the left arrow is filled black and its segment paths take the
            // signal color; for any other state the segments are hidden.
            if (hasLeftTurn && signalState == SpatSignalInfo.SignalState.PERMISSIVEMOVEMENT) {
                showVectorPath(turnPaths["left"], Color.BLACK)
                showVectorPath(leftTurnSegmentPaths, color)
            } else {
                hideVectorPath(leftTurnSegmentPaths)
            }

            if (hasUTurn && signalState == SpatSignalInfo.SignalState.PERMISSIVEMOVEMENT) {
                showVectorPath(turnPaths["uturn"], Color.BLACK)
                showVectorPath(uTurnSegmentPaths, color)
            } else {
                hideVectorPath(uTurnSegmentPaths)
            }

        }

    }
    // A null path, as from a missing map key, is ignored; full alpha is set so a previously hidden
    // path reappears.
    fun showVectorPath(p: VectorDrawableCompat.VFullPath?, color: Int) {
        if (p != null) {
            p.fillColor = color
            p.fillAlpha = 1.0f
        }
    }

    fun showVectorPath(paths: Map<String, VectorDrawableCompat.VFullPath>, color: Int) {
        for (p in paths.values) {
            p.fillColor = color
            p.fillAlpha = 1.0f
        }
    }

    // Only alpha is zeroed; the fill color stays for the next show.
    fun hideVectorPath(p: VectorDrawableCompat.VFullPath?) {
        if (p != null) {
            p.fillAlpha = 0.0f
        }
    }

    fun hideVectorPath(paths: Map<String, VectorDrawableCompat.VFullPath>) {
        for (p in paths.values) {
            p.fillAlpha = 0.0f
        }
    }

    fun setValueOfDegrees(startTime: Int, remainingTime: Int) {
        this.counter.setValueOfDegrees(startTime, remainingTime)
    }

    // A null signal hides the view with INVISIBLE, which keeps its layout space. The phase is then
    // colored and the dial advanced before the text is set.
    fun setSignalInfo(currentSignalState: SpatSignalInfo?)
    {
        if (currentSignalState == null)
        {
            visibility = View.INVISIBLE

            return
        }
        this.isEnabled = true
        visibility = View.VISIBLE
        val signalInfo = currentSignalState

        val signalColorEnum = signalInfo.signalColor
        val color = signalColorEnum.color
        val signalState = signalInfo.signalState
        this.updateView(color, signalState)
        this.setValueOfDegrees(signalInfo.startTime.toInt(), signalInfo.remainingTime.toInt())

        // When local timing information is disabled and the counter is not red,
        // only show the disabled-data label on the countdown timer
        if(disableCountdownLabel && signalColorEnum != SpatSignalInfo.SignalColor.RED) {
            val res = context.resources
            val label = res.getString(R.string.counter_label_disabled_data)
            this.setRemainingTime(label)
            // flash the counter when a green phase is about to end
            val fs = SpatSignalInfo.SignalColor.GREEN == signalColorEnum && signalInfo.formattedRemainingTime.toInt() <= countFlashStartSeconds
            if (fs)
                counter.flashStart(counterFlashDuration.toLong())
            else
                counter.flashStop()
        }
        else
        {
            this.setRemainingTime(signalInfo.formattedRemainingTime)
        }
    }

    // UNAVAILABLE is not permissive, so left-turn and u-turn segments are hidden and all active
    // arrows turn gray.
    fun setStale() {
        this.updateView(Color.GRAY, SpatSignalInfo.SignalState.UNAVAILABLE)
        counter.textColor = defaultTextColor
        val res = getResources()
        val staleDataLabel = res.getString(R.string.counter_label_stale_data)
        this.setRemainingTime(staleDataLabel)
        setLabel("STALE DATA")
    }

    fun setNoData() {
        this.updateView(Color.GRAY, SpatSignalInfo.SignalState.UNAVAILABLE)
        counter.textColor = defaultTextColor
        val res = getResources()
        val noDataLabel = res.getString(R.string.counter_label_no_data)
        this.setRemainingTime(noDataLabel)
        setLabel("NO DATA")
    }

    // The text color is set after updateView because updateView resets it to the default.
    fun setOther(signalInfo: SpatSignalInfo) {
        val color = signalInfo.signalColor.color
        val signalState = signalInfo.signalState
        this.updateView(color, signalState)
        counter.textColor = signalInfo.signalColor.color
        this.setRemainingTime(signalInfo.signalStatus.name)
        setLabel(signalInfo.signalStatus.name)
    }

    // Stores the reduced maneuver and the key, then draws gray arrows with segments hidden until
    // real signal data arrives.
    fun setDefaultState(key: String, maneuver: Int)
    {
        this.setManuever(getPriorityManeuver(maneuver))
        signalGroupKey = key
        this.updateView(Color.GRAY, SpatSignalInfo.SignalState.UNAVAILABLE)
    }

    fun setLabel(labelText: String) {
        label.setText(labelText)
    }

    fun showLabel(onoff: Boolean)
    {
        if (onoff)
            label.setVisibility(View.VISIBLE)
        else
            label.setVisibility(View.INVISIBLE)
    }

    // Tests maneuver combinations in fixed order and returns the first whose bits are all present.
    // Example: 44 (32+8+4) fails 60, 56, 48, 28, 24 and 16, then matches 32, so only the u-turn
    // arrow is kept. Left plus right (20) gives 16. With no arrow bit at all the result is 1,
    // which sets none of the arrow bits, so every arrow is hidden. If the straight bit is set and
    // nothing earlier matched, the result stays 8.
    private fun getPriorityManeuver(maneuver: Int): Int
    {
        // Maneuver bits: 4 = right, 8 = straight, 16 = left, 32 = u-turn
        var priorityManuever: Int = 8
        if ((maneuver and 60) == 60) {
            priorityManuever = 60
        } else if ((maneuver and 56) == 56) {
            priorityManuever = 56
        } else if ((maneuver and 48) == 48) {
            priorityManuever = 48
        } else if ((maneuver and 28) == 28) {
            priorityManuever = 28
        } else if ((maneuver and 24) == 24) {
            priorityManuever = 24
        } else if ((maneuver and 16) == 16) {
            priorityManuever = 16
        } else if ((maneuver and 32) == 32) {
            priorityManuever = 32
        } else if ((maneuver and 12) == 12) {
            priorityManuever = 12
        } else if ((maneuver and 4) == 4) {
            priorityManuever = 4
        } else if ((maneuver and 8) != 8) {
            priorityManuever = 1
        }
        return priorityManuever
    }
}
