/*
 * Holds one message string, the whole content of this answer.
 */
package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

public class StatusMessage extends DataObject {
    private static final long serialVersionUID = 1L;

    public String message;
}
