/*
 * Three buttons set the severity to minor, moderate or severe and restyle themselves so that the
 * chosen one is filled with its colour and the others show their unselected drawables. The
 * buttons, drawables and colours are assigned from outside, and the click methods call select.
 * Severity starts as MINOR, but nothing is restyled until the first click.
 */
package com.jallatro.trafficcarma.ui.incident;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.jallatro.mapcommon.common.incident.SeverityType;
import com.jallatro.trafficcarma.R;

/**
 * Minor / moderate / severe buttons; the chosen one is filled with its colour.
 */
public class TrafficSpeedPicker extends LinearLayout {
    protected Button minorButton;
    protected Button moderateButton;
    protected Button severeButton;
    protected Drawable minorUnselected;
    protected Drawable moderateUnselected;
    protected Drawable severeUnselected;
    protected int white;
    protected int minorColor;
    protected int moderateColor;
    protected int severeColor;

    private SeverityType severity = SeverityType.MINOR;

    public TrafficSpeedPicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TrafficSpeedPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SeverityType getSeverity() {
        return severity;
    }

    protected void minorButton() {
        select(SeverityType.MINOR);
    }

    protected void moderateButton() {
        select(SeverityType.MODERATE);
    }

    protected void severeButton() {
        select(SeverityType.SEVERE);
    }

    /**
     * All three buttons are restyled on every call, so that only the chosen one looks selected.
     */
    private void select(SeverityType value) {
        severity = value;
        show(minorButton, minorUnselected, minorColor, value == SeverityType.MINOR);
        show(moderateButton, moderateUnselected, moderateColor, value == SeverityType.MODERATE);
        show(severeButton, severeUnselected, severeColor, value == SeverityType.SEVERE);
    }

    private void show(Button button, Drawable unselected, int color, boolean selected) {
        if (selected) {
            // A solid colour replaces the drawable while the button is selected; deselecting puts
            // the unselected drawable back.
            button.setBackgroundColor(color);
        } else {
            button.setBackground(unselected);
        }
        // white only on a fill dark enough to read it on (severe's red); dark text on the light fills
        button.setTextColor(selected && ColorUtils.calculateContrast(white, color) >= 4.5 ? white : ContextCompat.getColor(getContext(), R.color.text));
    }
}
