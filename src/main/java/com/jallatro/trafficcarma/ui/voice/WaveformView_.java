/*
 * A WaveformView subclass hooked into the AndroidAnnotations view lifecycle. The static build
 * methods construct an instance and then call onFinishInflate, so views made in code go through
 * the same notify step as views inflated from a layout. onFinishInflate notifies view-changed
 * listeners only once per instance.
 */
package com.jallatro.trafficcarma.ui.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WaveformView_ extends WaveformView implements HasViews {
  /**
   * Ensures listeners are notified only on the first onFinishInflate call.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public static WaveformView build(Context context) {
    WaveformView_ instance = new WaveformView_(context);
    instance.onFinishInflate();
    return instance;
  }

  public static WaveformView build(Context context, AttributeSet attrs) {
    WaveformView_ instance = new WaveformView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static WaveformView build(Context context, AttributeSet attrs, int defStyleAttr) {
    WaveformView_ instance = new WaveformView_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

  public static WaveformView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    WaveformView_ instance = new WaveformView_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  public WaveformView_(Context context) {
    super(context);
    init_();
  }

  public WaveformView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public WaveformView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public WaveformView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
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
    // Installs this view's notifier and at once restores the previous one. Nothing is registered
    // in between, so the shared notifier ends as it was.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Because the cast is unchecked, a wrong type T fails with ClassCastException where the caller
    // uses the result.
    return (T) findViewById(id);
  }
}
