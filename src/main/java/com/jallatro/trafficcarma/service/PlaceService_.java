/*
 * Creates one shared PlaceService_ on first request, bound to the application context rather than
 * the caller's context. It wires the dependencies and then calls init, so the cache is set up only
 * after properties is available. notifyObservers runs directly on the main thread and is posted to
 * it from any other thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaceService_ extends PlaceService {
  private Context context_;
  private static PlaceService_ instance_;

  private PlaceService_(Context context) {
    context_ = context;
  }

  public static PlaceService_ getInstance_(Context context) {
    if (instance_ == null) {
      // The view-change notifier is set to null while the instance is built and restored
      // afterwards.
      OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new PlaceService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    return instance_;
  }

  private void init_() {
    trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
    cache = Cache_.getInstance_(context_);
    properties = ApplicationProperties_.getInstance_(context_);
    myRouteService = MyRouteService_.getInstance_(context_);
    context = context_;
    // Called last because init reads properties and registers this service with the cache.
    init();
  }

  @Override
  protected void notifyObservers() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.notifyObservers();
      return;
    }
    // When posted with zero delay, observers run later on the main thread, not before this call
    // returns.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PlaceService_.super.notifyObservers();
      }
    }, 0L);
  }
}
