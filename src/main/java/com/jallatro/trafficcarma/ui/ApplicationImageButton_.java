/*
 * Subclass that finishes setting up ApplicationImageButton inside each constructor. init_ installs
 * this instance's view-change notifier, injects the shared ApplicationFonts instance, runs
 * afterInject and then restores the previous notifier. The build factories construct an instance
 * and call onFinishInflate themselves, so buttons created in code get the same one-time
 * notification as inflated ones.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationImageButton_ extends ApplicationImageButton
    implements HasViews {
  /**
   * Ensures notifyViewChanged runs once, even if onFinishInflate is called again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ApplicationImageButton_(Context context) {
    super(context);
    init_();
  }

  public ApplicationImageButton_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public ApplicationImageButton_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static ApplicationImageButton build(Context context) {
    ApplicationImageButton_ instance = new ApplicationImageButton_(context);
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
    // replaceNotifier returns the notifier it displaces, and that notifier is put back afterwards
    // so this instance's notifier stays installed only during setup.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    applicationFonts = ApplicationFonts_.getInstance_(getContext());
    // afterInject reads the stored attribute set and the current background, so it runs only after
    // the superclass constructor has set both.
    afterInject();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  public static ApplicationImageButton build(Context context, AttributeSet attrs) {
    ApplicationImageButton_ instance = new ApplicationImageButton_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static ApplicationImageButton build(Context context, AttributeSet attrs, int defStyleAttr) {
    ApplicationImageButton_ instance = new ApplicationImageButton_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

}
