package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.util.error.ApplicationException;

/**
 * One inflated layout and one Toast are reused for every message, and each show overwrites their
 * text, color and duration. The fields are package-private so the generated subclass can fill them
 * before afterInject.
 */
public class ApplicationToast {
    public enum DURATION {
        LENGTH_SHORT,
        LENGTH_LONG
    }

    public enum CONDITION {
        DEFAULT,
        ERROR,
        WARN,
        SUCCESS
    }

    /**
     * Must be set before afterInject, because the inflater and the Toast both come from it.
     */
    Context context;

    Toast      toast;
    View       layout;
    TextView   text;

    /**
     * Resolved from color resources by the generated subclass before afterInject runs.
     */
    @ColorInt int statusDefault;
    @ColorInt int statusDanger;
    @ColorInt int statusWarn;
    @ColorInt int statusSuccess;

    /**
     * Inflate the toast layout and prepare the toast
     */
    void afterInject() {
        // Inflated with no parent, since the view belongs to the Toast rather than to a hierarchy.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.toast, null);

        text = layout.findViewById(R.id.text);

        toast = new Toast(context);
        toast.setView(layout);
    }

    /**
     * Show the user message of an application exception built from an error
     *
     * @param object Throwable of some kind to get the message from
     */
    public void errorOnFail(Object object) {
        // The object is wrapped in an ApplicationException only to get its user-facing message.
        error(new ApplicationException(context, object).getUserMessage());
    }

    /**
     * Show the user message of an application exception built from an error
     *
     * @param duration Length of time to display
     * @param object   Throwable of some kind to get the message from
     */
    public void errorOnFail(DURATION duration, Object object) {
        error(new ApplicationException(context, object).getUserMessage(), duration);
    }

    /**
     * Present a message as an error
     *
     * @param message What message / error are we presenting
     */
    public void errorOnFail(String message) {
        error(message);
    }

    /**
     * Present a message as an error
     *
     * @param message  What message / error are we presenting
     * @param duration Length of time to display
     */
    public void errorOnFail(String message, DURATION duration) {
        error(message, duration);
    }

    /**
     * Present an info message to the user
     *
     * @param string String resource to show
     */
    public void info(@StringRes int string) {
        info(context.getString(string));
    }

    /**
     * Present an info message to the user
     *
     * @param message What message to present
     */
    public void info(String message) {
        // Without a duration, the short length is used, as in the other one-argument helpers.
        show(message, DURATION.LENGTH_SHORT, CONDITION.DEFAULT);
    }

    /**
     * Present an info message to the user
     *
     * @param message  What message to present
     * @param duration Length of time to display
     */
    public void info(String message, DURATION duration) {
        show(message, duration, CONDITION.DEFAULT);
    }

    /**
     * Show an error to the user
     *
     * @param string String resource to show
     */
    public void error(@StringRes int string) {
        error(context.getString(string));
    }

    /**
     * Show an error to the user
     *
     * @param message What message to present
     */
    public void error(String message) {
        show(message, DURATION.LENGTH_SHORT, CONDITION.ERROR);
    }

    /**
     * Show an error to the user
     *
     * @param message  What message to present
     * @param duration Length of time to display
     */
    public void error(String message, DURATION duration) {
        show(message, duration, CONDITION.ERROR);
    }

    /**
     * Show a warning to the user
     *
     * @param message What message to show
     */
    public void warn(String message) {
        show(message, DURATION.LENGTH_SHORT, CONDITION.WARN);
    }

    /**
     * Show a warning to the user
     *
     * @param string String resource to show
     */
    public void warn(@StringRes int string) {
        warn(context.getString(string));
    }

    /**
     * Show a warning to the user
     *
     * @param message  What message to show
     * @param duration Length of time to display
     */
    public void warn(String message, DURATION duration) {
        show(message, duration, CONDITION.WARN);
    }

    /**
     * Show a success to the user
     *
     * @param string String resource to show
     */
    public void success(@StringRes int string) {
        success(context.getString(string));
    }

    /**
     * Show a success to the user
     *
     * @param message What message to show
     */
    public void success(String message) {
        show(message, DURATION.LENGTH_SHORT, CONDITION.SUCCESS);
    }

    /**
     * Show a success to the user
     *
     * @param message  What message to show
     * @param duration Length of time to display
     */
    public void success(String message, DURATION duration) {
        show(message, duration, CONDITION.SUCCESS);
    }

    /**
     * Actually present the toast, colored by its condition
     *
     * @param message String message to present
     */
    void show(String message, DURATION duration, CONDITION condition) {
        text.setText(message);

        // Switching on a null condition throws. DEFAULT uses statusDefault.
        switch (condition) {
            case ERROR  : layout.setBackgroundColor(statusDanger);  break;
            case WARN   : layout.setBackgroundColor(statusWarn);    break;
            case SUCCESS: layout.setBackgroundColor(statusSuccess); break;
            default     : layout.setBackgroundColor(statusDefault); break;
        }

        // Only LENGTH_SHORT maps to the short toast; LENGTH_LONG and null both give the long one.
        toast.setDuration(duration == DURATION.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }
}
