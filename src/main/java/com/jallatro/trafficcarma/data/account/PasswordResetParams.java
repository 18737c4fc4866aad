/*
 * Carries one email for a password reset; the empty constructor lets a deserializer create it
 * before setting the field.
 */
package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

public class PasswordResetParams extends DataObject {
    private static final long serialVersionUID = 1L;

    public String email;

    public PasswordResetParams() {
    }

    public PasswordResetParams(String email) {
        this.email = email;
    }
}
