/*
 * Subclass of KeyRouteView that, during construction, fills the resource-backed fields (a label
 * string, pixel dimensions, colors) and the helper objects, then runs init(). While those fields
 * are set, this view's own OnViewChangedNotifier is swapped in, and the previous one is put back
 * afterwards. onFinishInflate fires that notifier at most once. The static build methods construct
 * the view and call onFinishInflate themselves, for views created in code rather than inflated
 * from XML.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.CachedImageService_;
import com.jallatro.trafficcarma.ui.ApplicationFonts_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyRouteView_ extends KeyRouteView
    implements HasViews {

  /**
   * Set on the first onFinishInflate call, so later calls skip the notification and only run the
   * superclass step.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public KeyRouteView_(Context context) {
    super(context);
    init_();
  }

  public KeyRouteView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * A view created with new is never inflated from XML, so the framework does not call
   * onFinishInflate; build calls it explicitly.
   */
  public static KeyRouteView build(Context context) {
    KeyRouteView_ instance = new KeyRouteView_(context);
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
    // replaceNotifier returns the notifier it displaced; that notifier is restored at the end of
    // init_, so the swap lasts only for this construction.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    Resources resources_ = getContext().getResources();
    strUnselect = resources_.getString(R.string.label_unselect);
    // RouteView.onMeasure reads size, so this value becomes the width and height of the square
    // view in pixels.
    size = resources_.getDimensionPixelSize(R.dimen.home_route_size);
    textSize = resources_.getDimensionPixelSize(R.dimen.keyroute_text_size);
    titleTextSize = resources_.getDimensionPixelSize(R.dimen.keyroute_title_size);
    titleShadowRadius = resources_.getDimensionPixelSize(R.dimen.route_title_shadow_radius);
    titleShadowOffset = resources_.getDimensionPixelSize(R.dimen.route_title_shadow_offset);
    successColor = ContextCompat.getColor(getContext(), R.color.statusSuccess);
    darken20PercentColor = ContextCompat.getColor(getContext(), R.color.darken20Percent);
    highlightColor = ContextCompat.getColor(getContext(), R.color.darkGray);
    textColor = ContextCompat.getColor(getContext(), R.color.text);
    shadowColor = ContextCompat.getColor(getContext(), R.color.offblack);
    fullHighlightColor = ContextCompat.getColor(getContext(), R.color.blue);
    xColor = ContextCompat.getColor(getContext(), R.color.white);
    // Helpers are looked up from the context here rather than passed in, so build(context) alone
    // yields a fully set-up view.
    fonts = ApplicationFonts_.getInstance_(getContext());
    routeUtils = RouteUtils_.getInstance_(getContext());
    cachedImageService = CachedImageService_.getInstance_(getContext());
    init();
    init();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the type the caller expects decides T, so a wrong type shows up as a
    // ClassCastException at the call site.
    return (T) findViewById(id);
  }

  /**
   * Same as build(Context), but layout attributes pass through the two-argument constructor.
   */
  public static KeyRouteView build(Context context, AttributeSet attrs) {
    KeyRouteView_ instance = new KeyRouteView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

}
