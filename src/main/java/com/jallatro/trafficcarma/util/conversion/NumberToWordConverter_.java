/*
 * Supplies one process-wide NumberToWordConverter whose word arrays come from resources.
 * getInstance_ builds it lazily on the first call and fills ones and tens before returning it, so
 * convert is not reached with null arrays through this path.
 */
package com.jallatro.trafficcarma.util.conversion;

import android.content.Context;
import android.content.res.Resources;

import com.jallatro.trafficcarmalib.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NumberToWordConverter_
    extends NumberToWordConverter
{
    private Context context_;
    private static NumberToWordConverter_ instance_;

    private NumberToWordConverter_(Context context) {
        context_ = context;
    }

    public static NumberToWordConverter_ getInstance_(Context context) {
        if (instance_ == null) {
            // The global view-change notifier is cleared while the bean is built and then
            // restored, so creating the bean registers nothing with the notifier that was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, since the instance outlives any single caller.
            instance_ = new NumberToWordConverter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        ones = resources_.getStringArray(R.array.NumberToWordConverter_ones);
        tens = resources_.getStringArray(R.array.NumberToWordConverter_tens);
    }

}
