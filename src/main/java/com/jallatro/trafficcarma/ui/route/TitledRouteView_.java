/*
 * Loads the view's strings, pixel dimensions, colors, font and route helper instances from
 * resources, then runs init so every paint and rect is built from real values. Both constructors
 * go through init_, and the static build methods also call onFinishInflate for views created in
 * code. init_ swaps in this instance's OnViewChangedNotifier for its duration and restores the
 * previous one, and onFinishInflate notifies listeners once.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationFonts_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TitledRouteView_
    extends TitledRouteView
    implements HasViews
{

    /**
     * Guards onFinishInflate so listeners are notified only on the first call, whether it comes
     * from inflation or from build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TitledRouteView_(Context context) {
        super(context);
        init_();
    }

    public TitledRouteView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views created in code get onFinishInflate called here, since no layout inflater will call it
     * for them.
     */
    public static TitledRouteView build(Context context) {
        TitledRouteView_ instance = new TitledRouteView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static TitledRouteView build(Context context, AttributeSet attrs) {
        TitledRouteView_ instance = new TitledRouteView_(context, attrs);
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
        // Swapped in while init_ runs and restored at its end, so registrations made during setup
        // go to this instance's notifier and not to the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        this.via = resources_.getString(R.string.label_via);
        this.onRouteText = resources_.getString(R.string.label_on_route);
        // size and the text sizes are pixel values, and init derives the border, title and
        // travel-time rects from size.
        this.size = resources_.getDimensionPixelSize(R.dimen.home_route_size);
        this.titleTextSize = resources_.getDimensionPixelSize(R.dimen.titledroute_title_text_size);
        this.ttTextSize = resources_.getDimensionPixelSize(R.dimen.titledroute_tt_text_size);
        this.unitTextSize = resources_.getDimensionPixelSize(R.dimen.titledroute_unit_text_size);
        this.titleShadowRadius = resources_.getDimensionPixelSize(R.dimen.route_title_shadow_radius);
        this.titleShadowOffset = resources_.getDimensionPixelSize(R.dimen.route_title_shadow_offset);
        this.onRouteTextSize = resources_.getDimensionPixelSize(R.dimen.titledroute_on_route_text_size);
        this.successColor = ContextCompat.getColor(getContext(), R.color.statusSuccess);
        this.darken20PercentColor = ContextCompat.getColor(getContext(), R.color.darken20Percent);
        this.highlightColor = ContextCompat.getColor(getContext(), R.color.darkGray);
        this.textColor = ContextCompat.getColor(getContext(), R.color.text);
        this.shadowColor = ContextCompat.getColor(getContext(), R.color.offblack);
        this.offRouteColor = ContextCompat.getColor(getContext(), R.color.blue);
        this.fonts = ApplicationFonts_.getInstance_(getContext());
        this.routeUtils = RouteUtils_.getInstance_(getContext());
        init();
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
