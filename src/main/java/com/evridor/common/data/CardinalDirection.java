package com.evridor.common.data;

/**
 * The compass direction a route starts out in.
 */
public enum CardinalDirection {
    NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST, UNKNOWN
}
