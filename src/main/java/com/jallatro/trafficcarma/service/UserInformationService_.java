/*
 * Builds the single UserInformationService instance for the application. It wires in the traffic
 * service, cache and properties, then runs init, which needs them. Observer notification is moved
 * to the main thread when raised from another thread.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.os.Looper;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInformationService_ extends UserInformationService {

  private static UserInformationService_ instance_;

  private Context context_;

  private UserInformationService_(Context context) {
    this.context_ = context;
  }

  public static UserInformationService_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new UserInformationService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  /**
   * All fields are set before init(), since init reads properties and hands this service to the
   * cache.
   */
  private void init_() {
    trafficCarmaService = TrafficCarmaService_.getInstance_( context_ );
    cache = Cache_.getInstance_( context_ );
    trafficCarmaService = TrafficCarmaService_.getInstance_( context_ );
    properties = ApplicationProperties_.getInstance_( context_ );
    init();
  }

  @Override
  protected void notifyObservers() {
    // On the main thread observers are notified at once, inside the caller's call; from any other
    // thread the notification is queued and runs after this method returns.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.notifyObservers();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          UserInformationService_.super.notifyObservers();
        }
      }, 0L);
    }
  }

}
