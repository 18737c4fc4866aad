/*
 * Terms text with its id; accepted is primitive, so it reads false when absent.
 */
package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

public class TermsAndConditions extends DataObject {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public boolean accepted;
    public String termsAndConditions;
}
