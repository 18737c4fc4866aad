/*
 * A subclass of AddRouteView that loads the tile size, drawable, colors, fonts and route utilities
 * from resources and shared instances, then runs init. Constructors call init_, which makes its
 * own OnViewChangedNotifier current while the fields are filled, then restores the previous one.
 * The static build methods construct the view and call onFinishInflate at once, since no layout
 * inflater will call it for views made in code. This class registers no listener on its notifier,
 * so the notification sent on first inflation reaches only listeners registered elsewhere.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationFonts_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddRouteView_
    extends AddRouteView
    implements HasViews
{

    /**
     * Set on the first onFinishInflate so the notification is sent once, even if both build and
     * the framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AddRouteView_(Context context) {
        super(context);
        init_();
    }

    public AddRouteView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AddRouteView build(Context context) {
        AddRouteView_ instance = new AddRouteView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AddRouteView build(Context context, AttributeSet attrs) {
        AddRouteView_ instance = new AddRouteView_(context, attrs);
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
        // Making this view's notifier current directs any listener registration during setup to
        // it; the previous notifier is restored at the end, so views built inside another view's
        // setup do not mix their listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // AddRouteView.init reads size and addDrawable, so these must be assigned before the init
        // calls below.
        size = getContext().getResources().getDimensionPixelSize(R.dimen.home_route_size);
        addDrawable = ContextCompat.getDrawable(getContext(), R.drawable.add);
        successColor = ContextCompat.getColor(getContext(), R.color.statusSuccess);
        darken20PercentColor = ContextCompat.getColor(getContext(), R.color.darken20Percent);
        highlightColor = ContextCompat.getColor(getContext(), R.color.darkGray);
        textColor = ContextCompat.getColor(getContext(), R.color.text);
        backgroundColor = ContextCompat.getColor(getContext(), R.color.addRouteBackground);
        fonts = ApplicationFonts_.getInstance_(getContext());
        routeUtils = RouteUtils_.getInstance_(getContext());
        init();
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong target type fails only where the caller uses the result.
        return (T) findViewById(id);
    }

}
