/*
 * RelativeLayout holding two TextViews, firstText and secondText, that are bound after the layout
 * is inflated; only the second one's text can be set here.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoColorTextView extends RelativeLayout {

    Logger log = LoggerFactory.getLogger(TwoColorTextView.class);

    TextView firstText;

    TextView secondText;


    public TwoColorTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public TwoColorTextView(Context context) {
        this(context, null);
    }


    /**
     * secondText stays null until inflation has finished, so this must run after onFinishInflate.
     */
    public void setSecondText(String theText) {
        secondText.setText(theText);


    }

}
