/*
 * Unwraps a JSON object whose "data" array holds the partners; only a getter exposes the list.
 */
package com.jallatro.trafficcarma.data.partner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallatro.trafficcarma.data.DataObject;

import java.util.List;

public class PartnerList extends DataObject {
    private static final long serialVersionUID = 1L;

    @JsonProperty("data")
    private List<Partner> list;

    public List<Partner> getList() {
        return list;
    }
}
