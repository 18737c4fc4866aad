/*
 * Creates a new adapter on each getInstance_ call; rebind only replaces the stored context and
 * reruns the empty init_.
 */
package com.jallatro.trafficcarma.controller.route;

import android.content.Context;

public final class KeyRouteSegmentAdapter_ extends KeyRouteSegmentAdapter {
 private Context context_;

 private KeyRouteSegmentAdapter_(Context context) {
   context_ = context;
   init_();
 }

 public static KeyRouteSegmentAdapter_ getInstance_(Context context) {
   return new KeyRouteSegmentAdapter_(context);
 }

 public void rebind(Context context) {
   context_ = context;
   init_();
 }

 private void init_() {
 }
}
