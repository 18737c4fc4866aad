package com.jallatro.trafficcarma.data.route;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jallatro.trafficcarma.data.DataObject;

/**
 * Asks to save the last drive (its breadcrumbs of the last ttl) as a route, under name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SaveLastRoute extends DataObject {
    private static final long serialVersionUID = 1L;

    public String name;
    public Long ttl;

    public SaveLastRoute(String name, Long ttl) {
        this.name = name;
        this.ttl = ttl;
    }

    public SaveLastRoute(Long ttl) {
        this(null, ttl);
    }
}
