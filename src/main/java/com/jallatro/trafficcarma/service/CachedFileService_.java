/*
 * Holds one process-wide instance, created on the first getInstance_ call with the application
 * context and returned unchanged afterwards. The view-change notifier is nulled during creation
 * and then restored. init_ loads the label_file string as the temp-file prefix before afterInject
 * prepares the folder.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CachedFileService_
        extends CachedFileService {
    private Context context_;
    private static CachedFileService_ instance_;

    private CachedFileService_(Context context) {
        context_ = context;
    }

    public static CachedFileService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CachedFileService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        filePrefix = context_.getResources().getString(com.jallatro.trafficcarmalib.R.string.label_file);
        context = context_;
        afterInject();
    }

}
