/*
 * Lazily creates one shared HtmlUtils_ bound to the application context, then fills the inherited
 * context field and runs onPostInject so display metrics are ready before any fromHtml call.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HtmlUtils_ extends HtmlUtils {
    private static HtmlUtils_ instance_;
    private Context context_;

    private HtmlUtils_(Context context) {
        context_ = context;
    }

    public static HtmlUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HtmlUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Must precede onPostInject, which reads context.
        context = context_;
        onPostInject();
    }
}
