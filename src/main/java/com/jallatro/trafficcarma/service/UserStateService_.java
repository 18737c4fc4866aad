/*
 * Builds the single UserStateService instance for the application, sharing the traffic service and
 * cache singletons and then running init. Observer notifications raised off the main thread are
 * queued onto it; on the main thread they run immediately.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserStateService_ extends UserStateService {

  private static UserStateService_ instance_;

  private Context context_;

  private UserStateService_(Context context) {
    this.context_ = context;
  }

  public static UserStateService_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new UserStateService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  /**
   * cache must be assigned before init(), which initializes it with this service and an empty
   * list.
   */
  private void init_() {
    trafficCarmaService = TrafficCarmaService_.getInstance_( context_ );
    cache = Cache_.getInstance_( context_ );
    trafficCarmaService = TrafficCarmaService_.getInstance_( context_ );
    init();
  }

  @Override
  protected void notifyObservers() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.notifyObservers();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          UserStateService_.super.notifyObservers();
        }
      }, 0L);
    }
  }

}
