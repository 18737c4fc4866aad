package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * Body of POST /crumbs; nothing builds one yet.
 */
public class BreadCrumb extends DataObject {
    private static final long serialVersionUID = 1L;
}
