/*
 * Wraps LocationSelector in a layout-backed compound view that wires its collaborators and child
 * views through AndroidAnnotations' OnViewChangedNotifier. Each constructor runs init_, which
 * fills the resource string and the location and toast singletons before any child view exists.
 * Child views are bound only after onFinishInflate inflates R.layout.location_selector and fires
 * the notifier, which calls back onViewChanged. The build factories exist for code-created
 * instances, which no layout inflater finishes, so they call onFinishInflate themselves.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.LocationService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationSelector_
    extends LocationSelector
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since onFinishInflate may run from a build
     * factory and again from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LocationSelector_(Context context) {
        super(context);
        init_();
    }

    public LocationSelector_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LocationSelector_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public LocationSelector_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static LocationSelector build(Context context) {
        LocationSelector_ instance = new LocationSelector_(context);
        // A view created in code gets no inflater callback, so inflation and view binding are
        // triggered here before the instance is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.location_selector, this);
            // Runs onViewChanged on this instance, so the fields bound there are set before
            // super.onFinishInflate and any later lifecycle step.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static and registers with whichever notifier is
        // current, so this instance's notifier is swapped in first and the previous one is
        // restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These fields are set during construction, before inflation, so they are already
        // available when onPostViews runs after view binding.
        noAddressFoundString = resources_.getString(R.string.toast_no_address_found);
        locationService = LocationService_.getInstance_(getContext());
        toast = ApplicationToast_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static LocationSelector build(Context context, AttributeSet attrs) {
        LocationSelector_ instance = new LocationSelector_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LocationSelector build(Context context, AttributeSet attrs, int defStyle) {
        LocationSelector_ instance = new LocationSelector_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static LocationSelector build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LocationSelector_ instance = new LocationSelector_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either lookup yields null if the inflated layout lacks that id; only the button is
        // null-checked before use.
        addressTextField = ((ApplicationAutoCompleteTextView) hasViews.internalFindViewById(R.id.addressTextField));
        locationButton = ((ImageButton) hasViews.internalFindViewById(R.id.locationButton));
        if (locationButton!= null) {
            locationButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Forwards the tap to the superclass's locationButton() handler.
                    locationButton();
                }

            }
            );
        }
        // Called last, once both view fields are assigned, so the superclass hook sees bound
        // views.
        onPostViews();
    }

}
