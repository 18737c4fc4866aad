/*
 * Reads min, max, increment and default from custom XML attributes during construction, then
 * applies them to the base SeekBarPreference. On bind it shows the stored value in a label and
 * replaces the seek bar's listener. While dragging, only the label changes, showing the value
 * snapped to a multiple of the increment above min. When the drag ends, the label text is parsed
 * and, if the change listener accepts it, stored as the value.
 */
package com.jallatro.trafficcarma.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SeekBarPreference
import com.jallatro.trafficcarma.R
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * SeekBarPreference that shows its current value in a label and snaps the value to the
 * configured increment.
 */
class PreferenceLabeledSeekBar : SeekBarPreference {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        getAttributes(context, attrs)
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        getAttributes(context, attrs)
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes){
        getAttributes(context, attrs)
        setUp()
    }

    lateinit var seekBar : SeekBar
    lateinit var valueTF: TextView

    var seekBarMin: Int = 0
    var seekBarMax: Int = 0
    var seekBarInc: Int = 0
    var seekBarDefaultValue: Int = 0

    val log: Logger = LoggerFactory.getLogger(PreferenceLabeledSeekBar::class.java)

    /**
     * Runs before setUp in every constructor. The increment must be nonzero because it is used as
     * a divisor below.
     */
    fun getAttributes(context: Context, attrs: AttributeSet?){
        val theme = context.theme
        val attributes = theme.obtainStyledAttributes(attrs,
                R.styleable.PreferenceLabeledSeekBar, 0, 0)

        seekBarMin = attributes.getInteger(3, seekBarMin)
        seekBarMax = attributes.getInteger(2, seekBarMax)
        seekBarInc = attributes.getInteger(1, seekBarInc)
        seekBarDefaultValue = attributes.getInteger(0, seekBarDefaultValue)

        // Example: max 10 and increment 3 leave remainder 1, so max becomes 12; a max that is
        // already a multiple is kept.
        val range = seekBarMax
        val remainder = range % seekBarInc
        if(remainder > 0){
            //Round the max up to the next multiple of the increment
            seekBarMax += seekBarInc - remainder
        }

        attributes.recycle()
    }

    fun setUp(){
        // The base class clamps min to the current max and value to the current range, so max is
        // set first and value last.
        max = seekBarMax
        min = seekBarMin
        seekBarIncrement = seekBarInc
        value = seekBarDefaultValue
    }

    override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)

        seekBar = view.findViewById(R.id.seekbar) as SeekBar
        valueTF = view.findViewById(R.id.seekbar_value) as TextView
        valueTF.text = value.toString()
        // This replaces the listener the base class attached in super.onBindViewHolder, so
        // dragging updates only the label until the touch ends.
        seekBar.setOnSeekBarChangeListener(seekBarListener)
    }

    val seekBarListener = object : SeekBar.OnSeekBarChangeListener{

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            log.debug("seekBar.progress: " + seekBar.progress +
                    " progress: " + progress +
                    " min: " + seekBarMin +
                    " max: " + seekBarMax +
                    " inc: " + seekBarInc)
            if(fromUser && valueTF.visibility == View.VISIBLE){

                // Progress counts from min, so it is floored to a whole number of increments and
                // added to min. For example, min 5, increment 5 and progress 12 give 2 steps and
                // show 15, while progress 3 shows 5.
                val value : Int = if((progress / seekBarInc) > 0)
                    seekBarMin + (progress / seekBarInc) * seekBarInc
                else
                    seekBarMin

                valueTF.text = value.toString()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            log.debug("Tracking stopped, result: " + valueTF.text)
            // The new value is parsed back from the label, so it is whatever the label last
            // showed. Setting it, as the base class does, persists it and keeps it on a rebind.
            val newValue = (valueTF.text.toString()).toInt()
            if (callChangeListener(newValue)) value = newValue
        }

    }
}
