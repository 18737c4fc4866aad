package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * What others may see of a user: the name and the app (partner) it reports from.
 */
public class PublicUser extends DataObject {
    private static final long serialVersionUID = 1L;

    public String appName;
    public String userName;
}
