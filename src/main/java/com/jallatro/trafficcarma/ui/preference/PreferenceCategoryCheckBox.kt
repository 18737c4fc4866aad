/*
 * Keeps a category's header checkbox and its CheckBoxPreference children in step in both
 * directions. Binding finds the header view, sets it from the children's states, and attaches
 * listeners to the header and to each checkbox child. Clicking the header pushes its new state to
 * every checkbox child, and clicking a child recomputes whether all children are checked and
 * updates the header. Children of other types are ignored throughout.
 */
package com.jallatro.trafficcarma.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.jallatro.trafficcarma.R

/**
 * Preference category with a header checkbox that checks or unchecks all CheckBoxPreference
 * children and shows whether all of them are checked.
 */
class PreferenceCategoryCheckBox : PreferenceCategory {

    constructor(context : Context, attrs: AttributeSet?, defStyleAttr : Int, defStyleRes : Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // All three constructors install the same widget layout, which must contain a CheckBox
        // with id android.R.id.checkbox for binding to find.
        widgetLayoutResource = R.xml.checkbox_layout
    }
    constructor(context : Context, attrs: AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        widgetLayoutResource = R.xml.checkbox_layout
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        widgetLayoutResource = R.xml.checkbox_layout
    }

    /**
     * Assigned only in onBindViewHolder, so code that can run before the first bind checks
     * isInitialized.
     */
    internal lateinit var headerCheckbox: CheckBox

    private val headerCheckboxListener = object: View.OnClickListener{
        override fun onClick(view: View) {
            if(view is CheckBox){
                // A CheckBox has already toggled when its click listener runs, so isChecked is the
                // state the user just chose.
                setCheckBoxChildren(view.isChecked)
            }
        }
    }

    private val childCheckboxListener = object: Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            var result = false
            if(::headerCheckbox.isInitialized && preference is CheckBoxPreference){

                val checkOn = setHeaderCheckBox()

                // Changing the header view in code does not fire its click listener, so this does
                // not loop back into setCheckBoxChildren.
                if(headerCheckbox.isChecked != checkOn){
                    headerCheckbox.isChecked = checkOn
                }

                // The click is reported as handled only when the child ends up checked.
                result = preference.isChecked
            }
            return result
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        headerCheckbox = holder.findViewById(android.R.id.checkbox) as CheckBox
        // A rebind recomputes the header from the children; for example, two of three checked
        // gives an unchecked header.
        headerCheckbox.isChecked = setHeaderCheckBox()
        headerCheckbox.setOnClickListener(headerCheckboxListener)

        val children = preferenceCount
        for(p in 0 until children){
            val child = getPreference(p)

            if(child is CheckBoxPreference){
                child.onPreferenceClickListener = childCheckboxListener
            }
        }
    }

    /************
     * HELPER METHODS
     */

    @Suppress("ConstantConditionIf")
    internal fun setCheckBoxChildren(checkedState: Boolean){
        val children = preferenceCount
        for(p in 0 until children){
            val child = getPreference(p)

            if(child is CheckBoxPreference){
                // Only children whose state differs are written. After the loop every checkbox
                // child matches, which is the state the header already shows.
                if(child.isChecked != checkedState){
                    child.isChecked = checkedState
                }
            }
        }
    }

    /**
     * A pure query despite the name. It returns whether the checked count equals the number of
     * CheckBoxPreference children.
     * With 3 children all checked it gives true; an empty category gives 0 == 0, also true.
     */
    internal fun setHeaderCheckBox(): Boolean{

        var checkedCount = 0
        var checkboxCount = 0

        val children = preferenceCount
        for(p in 0 until children){
            val child = getPreference(p)

            if(child is CheckBoxPreference){
                checkboxCount++
                if(child.isChecked){
                    checkedCount++
                }
            }
        }

        return checkedCount == checkboxCount
    }

}
