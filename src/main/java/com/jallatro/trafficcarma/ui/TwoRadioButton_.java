/*
 * Subclass that does the setup TwoRadioButton leaves open. It loads the default texts and
 * dimensions from resources, the black and white colors and the shared font helper into the
 * inherited fields, then calls afterInject so the parent can read attributes and build its paints.
 * The static build methods create an instance and run onFinishInflate on it, for views made in
 * code rather than inflated from a layout.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

// @formatter:off
public final class TwoRadioButton_
    extends TwoRadioButton
    implements HasViews
{

    /**
     * Ensures the view-changed notification in onFinishInflate fires only on the first call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TwoRadioButton_(Context context) {
        super(context);
        init_();
    }

    public TwoRadioButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views created in code do not get onFinishInflate from a layout inflater, so build calls it
     * directly.
     */
    public static TwoRadioButton build(Context context) {
        TwoRadioButton_ instance = new TwoRadioButton_(context);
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

    /**
     * This view's notifier is swapped in for the duration of the setup and the previous one
     * restored at the end, so anything registered during injection goes to this view only.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = this.getContext().getResources();
        option1DefaultText = resources_.getString(R.string.button_option1);
        option2DefaultText = resources_.getString(R.string.button_option2);
        defaultTextSize = resources_.getDimensionPixelSize(R.dimen.defaultRadioButtonTextSize);
        defaultBorderSize = resources_.getDimensionPixelSize(R.dimen.defaultRadioButtonBorderSize);
        defaultBorderRadius = resources_.getDimensionPixelSize(R.dimen.defaultRadioButtonBorderRadius);
        colorBlack = ContextCompat.getColor(getContext(), R.color.black);
        colorWhite = ContextCompat.getColor(getContext(), R.color.white);
        applicationFonts = ApplicationFonts_.getInstance_(getContext());
        // Must come after every assignment above, since afterInject reads these defaults and the
        // font helper at once.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides the result type.
        return (T) findViewById(id);
    }

    public static TwoRadioButton build(Context context, AttributeSet attrs) {
        TwoRadioButton_ instance = new TwoRadioButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
// @formatter:on
