package com.jallatro.trafficcarma.data.account;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jallatro.trafficcarma.data.DataObject;

/**
 * Body of account creation and update; unset values are left out of the update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateAccountParams extends DataObject {
    private static final long serialVersionUID = 1L;

    public String email;
    public String username;
    public String password;
    public Integer originPartnerId;
    public Integer acceptedTermsAndConditions;
}
