package com.jallatro.trafficcarma.data.dsrc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An emergency vehicle reported with the SPaT data of a signal group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceVehicle {
    private VechicleType type;

    public VechicleType getType() {
        return type;
    }

    public void setType(VechicleType type) {
        this.type = type;
    }

    public enum VechicleType {
        AMBULANCE, FIRE, POLICE, OTHER;

        /**
         * Matches the name ignoring case; anything else is OTHER.
         */
        @JsonCreator
        public static VechicleType forValue(String value) {
            for (VechicleType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return OTHER;
        }
    }
}
