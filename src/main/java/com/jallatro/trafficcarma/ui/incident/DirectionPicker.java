/*
 * A horizontal radio group built in code with two buttons, with "mine" first and checked. The
 * public field myDirection follows whether "mine" is the checked button.
 */
package com.jallatro.trafficcarma.ui.incident;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jallatro.trafficcarma.R;

/**
 * Chooses whether an incident is on the reporter's side of the road or the other side.
 */
public class DirectionPicker extends RadioGroup {
    public boolean myDirection = true;

    public DirectionPicker(Context context) {
        this(context, null);
    }

    public DirectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        RadioButton mine = new RadioButton(context);
        mine.setId(R.id.myDirectionButton);
        mine.setText(R.string.direction_mine);
        // The "other" button gets no id here, so the listener treats any checked id other than
        // myDirectionButton as the other side.
        RadioButton other = new RadioButton(context);
        other.setText(R.string.direction_other);
        addView(mine);
        addView(other);
        // The button is checked before the listener is set, so this first check does not go
        // through it; myDirection already starts true.
        check(R.id.myDirectionButton);
        setOnCheckedChangeListener((group, checkedId) -> myDirection = checkedId == R.id.myDirectionButton);
    }
}
