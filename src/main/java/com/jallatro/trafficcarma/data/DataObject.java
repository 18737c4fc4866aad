package com.jallatro.trafficcarma.data;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;

/**
 * Base of the server's records. Field names map to the server's snake_case keys.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public abstract class DataObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
