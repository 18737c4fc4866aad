/*
 * Subclass that loads the white, red and blue colors from resources into the fields WaveformView
 * draws with. This happens right after the parent constructor, so the colors are set before the
 * view is first drawn. onFinishInflate sends its view-changed notification only once, and the
 * static build methods call it directly for views made in code.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

// @formatter:off
public final class WaveformView_
    extends WaveformView
    implements HasViews
{

    /**
     * Guards the notification in onFinishInflate so it fires only on the first call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WaveformView_(Context context) {
        super(context);
        init_();
    }

    public WaveformView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static WaveformView build(Context context, AttributeSet attrs) {
        WaveformView_ instance = new WaveformView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's own notifier is swapped in while the colors load and the previous one is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        white = ContextCompat.getColor(getContext(), R.color.white);
        red = ContextCompat.getColor(getContext(), R.color.red);
        blue = ContextCompat.getColor(getContext(), R.color.blue);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: the caller's target type decides the result type.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Calls onFinishInflate because a view constructed in code is not given that callback by a
     * layout inflater.
     */
    public static WaveformView build(Context context) {
        WaveformView_ instance = new WaveformView_(context);
        instance.onFinishInflate();
        return instance;
    }

}
// @formatter:on
