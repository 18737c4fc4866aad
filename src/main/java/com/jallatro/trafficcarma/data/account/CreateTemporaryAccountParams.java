/*
 * The body for creating a temporary account carries only two nullable Integers: the terms
 * acceptance value and the origin partner id.
 */
package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

public class CreateTemporaryAccountParams extends DataObject {
    private static final long serialVersionUID = 1L;

    public Integer acceptedTermsAndConditions;
    public Integer originPartnerId;
}
