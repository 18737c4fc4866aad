/*
 * Wraps one name string; having no empty constructor, it is built in code.
 */
package com.jallatro.trafficcarma.data.route;

import com.jallatro.trafficcarma.data.DataObject;

public class SimpleName extends DataObject {
    private static final long serialVersionUID = 1L;

    public String name;

    public SimpleName(String name) {
        this.name = name;
    }
}
