/*
 * The account update body: email, username and password, any of which may stay null.
 */
package com.jallatro.trafficcarma.data.account;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jallatro.trafficcarma.data.DataObject;

/**
 * Null fields are left out of the JSON, so a partial update sends only the values that were set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateAccount extends DataObject {
    private static final long serialVersionUID = 1L;

    public String email;
    public String username;
    public String password;
}
