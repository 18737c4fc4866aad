package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * The map environment record of /application-environment/decarta.
 */
public class ApplicationEnvironment extends DataObject {
    private static final long serialVersionUID = 1L;
}
