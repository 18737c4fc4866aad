package com.evridor.navigation.data;

/** A special region (such as a zone with its own rules) the route enters. */
public interface SpecialRegionInformation {
}
