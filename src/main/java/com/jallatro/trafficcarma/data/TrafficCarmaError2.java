/*
 * Error body read with unknown keys skipped, keeping only the international_banner and message
 * fields.
 */
package com.jallatro.trafficcarma.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrafficCarmaError2 {
    @JsonProperty("international_banner")
    public String internationalBanner;
    public String message;
}
