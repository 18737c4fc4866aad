/*
 * Base for square custom views that turn taps into route events. onTouchEvent records where each
 * touch landed in clickPoint before the standard View handling runs. That handling calls onClick
 * or onLongClick, which pass the point on to onRouteSelection or onRouteLongClick. Both hooks are
 * empty here, so only a subclass override gives them an effect. Such an override can reach the
 * registered observers through the two notify methods.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.data.iface.route.IRouteLongClickObserver;
import com.jallatro.trafficcarma.data.iface.route.IRouteSelectionObserver;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.util.RouteUtils;

import java.util.LinkedHashSet;

public abstract class RouteView
    extends View
    implements View.OnClickListener, View.OnLongClickListener {

  /**
   * One shared point, overwritten by every touch event, so a click reads the coordinates of the
   * last event before it fires.
   */
  protected PointF clickPoint = new PointF();
  protected int darken20PercentColor;
  /**
   * Boxed, so it can hold null; setHighlightedRouteId redraws the view on every change.
   */
  protected Integer highlightedRouteId;
  protected int highlightColor;
  protected int size;
  protected int successColor;
  protected int textColor;

  /**
   * LinkedHashSet keeps observers in registration order and ignores a repeated add of the same
   * observer, so each one is notified once per event.
   */
  LinkedHashSet<IRouteSelectionObserver> routeSelectionObservers = new LinkedHashSet<>();
  LinkedHashSet<IRouteLongClickObserver> routeLongClickObservers = new LinkedHashSet<>();

  protected ApplicationFonts fonts;
  protected RouteUtils routeUtils;

  public RouteView(Context context) {
    super(context);
  }

  public RouteView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Until this runs, the view has no click listeners, and onClick and onLongClick are never
   * reached.
   */
  protected void init() {
    setOnClickListener(this);
    setOnLongClickListener(this);
  }

  public void addRouteSelectionObserver(IRouteSelectionObserver routeSelectionObserver) {
    routeSelectionObservers.add(routeSelectionObserver);
  }

  public void removeRouteSelectionObserver(IRouteSelectionObserver routeSelectionObserver) {
    routeSelectionObservers.remove(routeSelectionObserver);
  }

  protected void notifyRouteSelectionObservers(Route route) {
    for (IRouteSelectionObserver routeSelectionObserver : routeSelectionObservers)
      routeSelectionObserver.onRouteSelected(route);
  }

  public void addRouteLongClickObserver(IRouteLongClickObserver routeLongClickObserver) {
    routeLongClickObservers.add(routeLongClickObserver);
  }

  public void removeRouteLongClickObserver(IRouteLongClickObserver routeLongClickObserver) {
    routeLongClickObservers.remove(routeLongClickObserver);
  }

  protected void notifyRouteLongClickObservers(Route route) {
    for (IRouteLongClickObserver routeLongClickObserver : routeLongClickObservers)
      routeLongClickObserver.onRouteLongClick(route);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the parent's constraints and reports a square of size pixels; while size is still 0,
    // the view measures as empty.
    setMeasuredDimension(
        MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    clickPoint.x = event.getX();
    clickPoint.y = event.getY();
    // Passing the event to super keeps the View's click and long-click detection working; those
    // callbacks then read the clickPoint just stored.
    return super.onTouchEvent(event);
  }

  @Override
  public void onClick(View view) {
    onRouteSelection(clickPoint);
  }

  @Override
  public boolean onLongClick(View view) {
    onRouteLongClick(clickPoint);
    // Returning true consumes the long press, so no ordinary click is delivered when the finger
    // lifts.
    return true;
  }

  public Integer getHighlightedRouteId() {
    return highlightedRouteId;
  }

  public void setHighlightedRouteId(Integer highlightedRouteId) {
    this.highlightedRouteId = highlightedRouteId;
    // invalidate schedules a redraw, so the new highlight appears without any further call.
    invalidate();
  }

  public void onRouteLongClick(PointF touchPoint) {
  }

  public void onRouteSelection(PointF touchPoint) {
  }

}
