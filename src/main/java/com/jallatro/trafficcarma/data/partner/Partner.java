package com.jallatro.trafficcarma.data.partner;

import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;
import com.jallatro.trafficcarma.data.market.Market;

import java.util.List;

/**
 * The partner (station) the app is shipped for, with its markets and its own API hosts.
 */
public class Partner extends DataObject implements IIdentifiable<Integer> {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String name;
    public List<Market> markets;
    public String apiBaseUrl;
    public String apiDebugBaseUrl;
    public String adClickUrl;
    public String supportEmail;
    public String iosStoreUrl;
    public String androidStoreUrl;
    public String twitterHandle;

    @Override
    public Integer getId() {
        return id;
    }
}
