/*
 * Creates one shared SaveRouteService_ on first request, bound to the application context. Its
 * placeService comes from PlaceService_.getInstance_, so this service and every other caller share
 * one place cache. Dependencies are wired before initialize runs, and notifyObservers is moved
 * onto the main thread when called from another thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SaveRouteService_ extends SaveRouteService {
  private Context context_;
  private static SaveRouteService_ instance_;

  private SaveRouteService_(Context context) {
    context_ = context;
  }

  public static SaveRouteService_ getInstance_(Context context) {
    if (instance_ == null) {
      // The view-change notifier is set to null while the instance is built and restored
      // afterwards.
      OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new SaveRouteService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    return instance_;
  }

  private void init_() {
    trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
    cache = Cache_.getInstance_(context_);
    trafficCarmaService = TrafficCarmaService_.getInstance_(context_);
    properties = ApplicationProperties_.getInstance_(context_);
    placeService = PlaceService_.getInstance_(context_);
    rootContext = context_;
    // Runs last because initialize reads properties.
    initialize();
  }

  @Override
  protected void notifyObservers() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.notifyObservers();
      return;
    }
    // A call from another thread only queues the notification on the main thread and returns at
    // once.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SaveRouteService_.super.notifyObservers();
      }
    }, 0L);
  }
}
