package com.jallatro.trafficcarma.ui.incident;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that keeps the path of the media chosen through it; null until media is chosen.
 */
public class MediaButton extends AppCompatButton {
    private String data;

    public MediaButton(Context context) {
        super(context);
    }

    public MediaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
