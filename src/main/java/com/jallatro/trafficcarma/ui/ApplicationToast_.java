/*
 * A singleton subclass of ApplicationToast. The first getInstance_ call builds the instance from
 * the application context, resolves the four status colors, assigns context and runs afterInject
 * to inflate the toast layout. Later calls return that same instance, whatever context they pass.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationToast_ extends ApplicationToast {
  private Context context_;

  private static ApplicationToast_ instance_;

  private ApplicationToast_(Context context) {
    context_ = context;
  }

  public static ApplicationToast_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is kept instead of the caller's context, so the singleton outlives
      // any single screen.
      instance_ = new ApplicationToast_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    statusDefault = ContextCompat.getColor(context_, R.color.statusDefault);
    statusDanger = ContextCompat.getColor(context_, R.color.statusDanger);
    statusWarn = ContextCompat.getColor(context_, R.color.statusWarn);
    statusSuccess = ContextCompat.getColor(context_, R.color.statusSuccess);
    // context must be assigned before afterInject, which uses it to get the layout inflater and
    // create the Toast.
    context = context_;
    afterInject();
  }

}
