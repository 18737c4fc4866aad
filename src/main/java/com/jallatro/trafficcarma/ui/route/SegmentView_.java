/*
 * Subclass of SegmentView that supplies what the parent leaves unset: the routeUtils helper, the
 * four text templates from string resources, and the child views of the segment layout.
 * Construction registers this view as a listener on its own notifier. onFinishInflate then
 * inflates the layout into this view once and notifies, and onViewChanged looks up each child by
 * id. The parent's bind must wait until then, which build guarantees for views created in code.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SegmentView_ extends SegmentView
    implements HasViews, OnViewChangedListener {

  /**
   * Guards against inflating the layout twice if onFinishInflate is called by both build and the
   * framework.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SegmentView_(Context context) {
    super(context);
    init_();
  }

  public SegmentView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public SegmentView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  public static SegmentView build(Context context) {
    SegmentView_ instance = new SegmentView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // With this view as root, the layout's children are attached directly to this
      // RelativeLayout, so the id lookups in onViewChanged find them.
      inflate(getContext(), R.layout.view_segment, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // registerOnViewChangedListener adds to whichever notifier is current, so this swap must
    // precede the registration below for this view to hear its own notification.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    Resources resources_ = getContext().getResources();
    routeUtils = RouteUtils_.getInstance_(getContext());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // refreshDelay formats delayTemplate with a string, and refreshIncidents formats
    // multipleIncidentsTemplate with an integer count, so their placeholders must match those
    // types.
    delayTemplate = resources_.getString(R.string.segment_delay);
    multipleIncidentsTemplate = resources_.getString(R.string.segment_multiple_incidents);
    noIncidents = resources_.getString(R.string.segment_no_incidents);
    singleIncident = resources_.getString(R.string.segment_single_incident);
    // Puts back the notifier that was current before construction, so later views register with
    // their own notifier, not this one.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  public static SegmentView build(Context context, AttributeSet attrs) {
    SegmentView_ instance = new SegmentView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static SegmentView build(Context context, AttributeSet attrs, int defStyle) {
    SegmentView_ instance = new SegmentView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // If a layout element's type changes, these casts throw ClassCastException; a missing id
    // yields null and a later NullPointerException in the refresh methods.
    delayView = ((TextView) hasViews.internalFindViewById(R.id.delayView));
    descriptionView = ((TextView) hasViews.internalFindViewById(R.id.descriptionView));
    iconView = (View) hasViews.internalFindViewById(R.id.iconView);
    incidentLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.incidentLayout));
    incidentView = ((TextView) hasViews.internalFindViewById(R.id.incidentView));
    statusView = (View) hasViews.internalFindViewById(R.id.statusView);
    toggleView = ((ImageView) hasViews.internalFindViewById(R.id.toggleView));
    travelTimeView = ((TextView) hasViews.internalFindViewById(R.id.travelTimeView));
  }

}
