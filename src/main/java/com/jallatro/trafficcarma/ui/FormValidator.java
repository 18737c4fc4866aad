/*
 * Checks form input against fixed rules and configured limits. Each method returns whether the
 * value is valid, and through check it sets the field's error to a string resource or clears it.
 * The route check measures the straight-line distance between two places against minimum and
 * maximum properties.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.jallatro.mapcommon.common.routes.Place;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.util.ApplicationProperties;

/**
 * Checks form fields; a failed check sets the field's error, a passed one clears it.
 */
public class FormValidator {
    protected Context context;
    protected ApplicationProperties properties;

    /**
     * Every text check goes through here. A valid value sets the error to null, which clears any
     * earlier message on the field.
     */
    private boolean check(TextView field, boolean valid, int error) {
        field.setError(valid ? null : context.getString(error));
        return valid;
    }

    /**
     * Email, username and name use the trimmed text, so a field holding only spaces counts as
     * empty.
     */
    private static String text(TextView field) {
        return field.getText().toString().trim();
    }

    public boolean validateEmail(TextView field) {
        return check(field, Patterns.EMAIL_ADDRESS.matcher(text(field)).matches(), R.string.error_invalid_email);
    }

    public boolean validateUsername(TextView field) {
        return check(field, !TextUtils.isEmpty(text(field)), R.string.error_username_required);
    }

    /**
     * Password checks use the raw text, so spaces count: a password of only spaces passes, and the
     * confirmation must match character for character.
     */
    public boolean validatePassword(TextView field) {
        return check(field, !TextUtils.isEmpty(field.getText()), R.string.error_password_required);
    }

    public boolean validatePasswordConfirmation(TextView password, TextView confirmation) {
        return check(confirmation, TextUtils.equals(password.getText(), confirmation.getText()), R.string.error_password_mismatch);
    }

    public boolean validateName(TextView field) {
        return check(field, !TextUtils.isEmpty(text(field)), R.string.error_name_required);
    }

    /**
     * Only checks that an address has been chosen. Typed text without a picked suggestion fails,
     * because LocationSelector clears its address whenever the text changes.
     */
    public boolean validateAddress(LocationSelector selector) {
        boolean valid = selector.getAddress() != null;
        selector.setError(valid ? null : context.getString(R.string.error_address_required));
        return valid;
    }

    /**
     * The straight-line distance between the places must lie within minRouteLength..maxRouteLength.
     */
    public boolean validateRouteSearch(TextView field, Place from, Place to) {
        // distanceBetween writes the distance in metres into the first element of the array.
        float[] distance = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, distance);
        // The minimum is checked first and returns early, so a short route shows only the
        // too-short error. For example, with a min of 500 and a distance of 200, the method
        // returns false without reading maxRouteLength.
        if (!check(field, distance[0] >= properties.getFloatProperty("minRouteLength"), R.string.error_route_too_short))
            return false;
        return check(field, distance[0] <= properties.getFloatProperty("maxRouteLength"), R.string.error_route_too_long);
    }
}
