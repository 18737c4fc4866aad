/*
 * Subclass that follows the notifier pattern but injects nothing. init_ installs this instance's
 * notifier and restores the previous one straight away. The build factories call onFinishInflate
 * themselves, so switches created in code are notified once, as inflated ones are.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationSwitch_ extends ApplicationSwitch
    implements HasViews {
  /**
   * Ensures notifyViewChanged runs only on the first onFinishInflate call.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ApplicationSwitch_(Context context) {
    super(context);
    init_();
  }

  public ApplicationSwitch_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public ApplicationSwitch_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static ApplicationSwitch build(Context context) {
    ApplicationSwitch_ instance = new ApplicationSwitch_(context);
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
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Nothing runs between the two swaps, so the global notifier ends exactly as it was found.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The unchecked cast lets callers receive any View subtype. A mismatch surfaces as a
    // ClassCastException where the result is assigned.
    return (T) findViewById(id);
  }

  public static ApplicationSwitch build(Context context, AttributeSet attrs) {
    ApplicationSwitch_ instance = new ApplicationSwitch_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static ApplicationSwitch build(Context context, AttributeSet attrs, int defStyleAttr) {
    ApplicationSwitch_ instance = new ApplicationSwitch_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

}
