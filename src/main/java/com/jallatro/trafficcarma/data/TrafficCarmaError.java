package com.jallatro.trafficcarma.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error body of the server. Unknown keys fail the read, so ApplicationException tries TrafficCarmaError2 next.
 */
public class TrafficCarmaError {
    @JsonProperty("user_message")
    public String userMessage;
    public String message;
}
