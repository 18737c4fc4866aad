/*
 * A Route plus end places, description, distance and delay; its display name falls back to
 * description.
 */
package com.jallatro.mapcommon.common.routes;

public class MyRoute extends Route {
    public Place startAddress;
    public Place endAddress;
    public String description;
    public Distance distance;
    public Float delay = 0f;

    public String getNameOrDescription() {
        return name == null || name.isEmpty() ? description : name;
    }
}
