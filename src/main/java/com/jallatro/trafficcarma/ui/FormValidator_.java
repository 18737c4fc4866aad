/*
 * Creates a new FormValidator on every request, with its context and application properties filled
 * in.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;

import com.jallatro.trafficcarma.util.ApplicationProperties_;

public final class FormValidator_
    extends FormValidator
{
    private Context context_;

    private FormValidator_(Context context) {
        context_ = context;
        init_();
    }

    public static FormValidator_ getInstance_(Context context) {
        return new FormValidator_(context);
    }

    private void init_() {
        context = context_;
        properties = ApplicationProperties_.getInstance_(context_);
    }

    /**
     * Points the validator at a new context and fetches the properties again for that context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
