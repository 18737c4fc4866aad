package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * Body of POST /v2/my-routes; nothing builds one yet.
 */
public class CreateMyRoute extends DataObject {
    private static final long serialVersionUID = 1L;
}
