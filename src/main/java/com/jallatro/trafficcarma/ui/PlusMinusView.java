/*
 * A LinearLayout that fans plus and minus presses out to registered listeners.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jallatro.trafficcarma.util.collection.WeakCollection;

import java.util.LinkedHashSet;

/**
 *  A view providing plus and minus buttons that notify registered listeners.
 */
public class PlusMinusView extends LinearLayout {

    public interface PlusMinusListener {
        public void onPlus();
        public void onMinus();
    }

    /**
     * Listeners are called in this collection's iteration order; it is built with the
     * LinkedHashSet class.
     */
    private WeakCollection<PlusMinusListener> plusMinusListeners = new WeakCollection<PlusMinusListener>(LinkedHashSet.class);

    /**
     * Every other constructor chains here, passing null attrs and 0 for missing styles.
     */
    public PlusMinusView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public PlusMinusView(Context context) {
        this(context, null);
    }

    public PlusMinusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusMinusView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public void addPlusMinusListener(PlusMinusListener listener) {
        plusMinusListeners.add(listener);
    }

    public void removePlusMinusListener(PlusMinusListener listener) {
        plusMinusListeners.remove(listener);
    }

    /**
     * Invoked by click wiring set up elsewhere; each registered listener gets onPlus.
     */
    protected void plusButton() {
        for (PlusMinusListener listener : plusMinusListeners)
            listener.onPlus();
    }

    /**
     * Same as plusButton, but calls onMinus.
     */
    protected void minusButton() {
        for (PlusMinusListener listener : plusMinusListeners)
            listener.onMinus();
    }
}
