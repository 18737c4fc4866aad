/*
 * Subclass that follows the notifier pattern but injects nothing. init_ installs this instance's
 * notifier and restores the previous one with no work in between. The build factories call
 * onFinishInflate themselves, so text views created in code are notified once, as inflated ones
 * are.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationTextView_ extends ApplicationTextView
    implements HasViews {
  /**
   * Ensures notifyViewChanged runs only on the first onFinishInflate call.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ApplicationTextView_(Context context) {
    super(context);
    init_();
  }

  public ApplicationTextView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public ApplicationTextView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static ApplicationTextView build(Context context) {
    ApplicationTextView_ instance = new ApplicationTextView_(context);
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
    // The returned notifier is restored on the next line, so the global notifier is left as it was
    // found.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The unchecked cast returns whatever View type the caller expects. A mismatch throws
    // ClassCastException at the call site.
    return (T) findViewById(id);
  }

  public static ApplicationTextView build(Context context, AttributeSet attrs) {
    ApplicationTextView_ instance = new ApplicationTextView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static ApplicationTextView build(Context context, AttributeSet attrs, int defStyleAttr) {
    ApplicationTextView_ instance = new ApplicationTextView_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

}
