/*
 * Creates one SystemAlertController_ on first request and keeps it in a static field. The instance
 * is tied to the application context and fills the parent's status strings and service fields from
 * resources before it calls initialize. While it is being built, getInstance_ sets the current
 * view notifier to null and restores it afterwards, so construction registers no view listener.
 * onDiagnosticModeExpiration is handed to the UI thread.
 */
package com.jallatro.trafficcarma.controller;

import android.content.Context;
import android.content.res.Resources;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SystemAlertController_ extends SystemAlertController
{

  private static SystemAlertController_ instance_;
  private Context context_;

  private SystemAlertController_(Context context) {
    context_ = context;
  }

  /**
   * Only the first call's context is used; later calls get the same instance whatever context they
   * pass.
   */
  public static SystemAlertController_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // Keeps the application context, not the caller's, so the shared instance is not tied to one
      // activity.
      instance_ = new SystemAlertController_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    Resources resources_ = context_.getResources();
    connected = resources_.getString(R.string.connected);
    disconnected = resources_.getString(R.string.disconnected);
    gpsStatusTemplate = resources_.getString(R.string.gpsStatus);
    connectionStatusTemplate = resources_.getString(R.string.connectionStatus);
    gpsAndConnectionStatusTemplate = resources_.getString(R.string.gpsAndConnectionStatus);
    moderate = resources_.getString(R.string.moderate);
    low = resources_.getString(R.string.low);
    unavailable = resources_.getString(R.string.unavailable);
    applicationProperties = ApplicationProperties_.getInstance_(context_);
    preferences = ApplicationPreferences_.getInstance_(context_);
    locationService = LocationService_.getInstance_(context_);
    this.context = context_;
    // initialize runs last, after every string, service and context field has been set.
    initialize();
  }

  @Override
  protected void onDiagnosticModeExpiration() {
    // A delay of 0 still sends the parent's onDiagnosticModeExpiration through UiThreadExecutor to
    // the UI thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SystemAlertController_.super.onDiagnosticModeExpiration();
      }
    }, 0);
  }

}
