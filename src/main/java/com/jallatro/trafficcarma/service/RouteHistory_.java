/*
 * Each getInstance_ call builds a new RouteHistory_ rather than a shared one; the instance wires
 * properties and diagnosticService, then afterInject computes maxAnimatableDistance. rebind
 * repeats this wiring with the new context.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

public final class RouteHistory_ extends RouteHistory {
  private Context context_;

  private RouteHistory_(Context context) {
    context_ = context;
    init_();
  }

  public static RouteHistory_ getInstance_(Context context) {
    return new RouteHistory_(context);
  }

  private void init_() {
    properties = ApplicationProperties_.getInstance_(context_);
    diagnosticService = DiagnosticService_.getInstance_(context_);
    afterInject();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
