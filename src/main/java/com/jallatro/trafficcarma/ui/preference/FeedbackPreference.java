/*
 * Settings entry that opens a mail chooser for sending feedback to the current partner's support
 * address. A click builds the subject from resources and starts the body with the app name, the
 * literals 4.0.6 and 506, and the device maker and model. The user then picks a mail app.
 */
package com.jallatro.trafficcarma.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.partner.Partner;
import com.jallatro.trafficcarma.service.PartnerService_;

public class FeedbackPreference
    extends Preference {
    public FeedbackPreference(Context context) {
        super(context);
    }

    public FeedbackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedbackPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onClick()
    {
        Context context = getContext();
        Partner partner = PartnerService_.getInstance_(context).getCurrent();
        // Read from whatever PartnerService reports as current at click time.
        String to = partner.supportEmail;
        String appName = context.getString(R.string.app_name);
        String selectReason = context.getString(R.string.feedback_selection);
        String subject = context.getString(R.string.feedback_subject);

        // Produces a body such as "[AppName, 4.0.6, 506, Maker, Model]" followed by two newlines,
        // so the user writes below that header.
        String body = String.format("[%s, %s, %d, %s, %s]\n\n",
                appName,
                "4.0.6",
                506,
                Build.MANUFACTURER,
                Build.MODEL);

        // The message/rfc822 type limits the chooser to apps that handle email; EXTRA_EMAIL must
        // be a String array, even for one recipient.
        Intent i = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[] { to })
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);

        // If the chooser cannot start, the exception is swallowed and the tap has no visible
        // effect.
        try
        {
            context.startActivity(Intent.createChooser(i, selectReason));
        }
        catch (Exception ex)
        {
            // Display nothing
        }
    }
}
