package com.jallatro.trafficcarma.data.account;

import com.jallatro.trafficcarma.data.DataObject;

/**
 * The push channel of this device, stored with the user.
 */
public class UpdateChannelId extends DataObject {
    private static final long serialVersionUID = 1L;

    public String channelId;

    public UpdateChannelId() {
    }

    public UpdateChannelId(String channelId) {
        this.channelId = channelId;
    }
}
