/*
 * Holds one process-wide instance, built on the first getInstance_ call with the application
 * context and returned unchanged afterwards. init_ assigns only the market service and context.
 * The view-change notifier is nulled during creation and then restored.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CachedImageService_
        extends CachedImageService {
    private Context context_;
    private static CachedImageService_ instance_;

    private CachedImageService_(Context context) {
        context_ = context;
    }

    public static CachedImageService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CachedImageService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        marketService = MarketService_.getInstance_(context_);
        context = context_;
    }

}
