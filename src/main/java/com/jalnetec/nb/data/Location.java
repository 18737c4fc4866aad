package com.jalnetec.nb.data;

/**
 * The enhanced data manager's preload location (EnhancedDataManagerParameters.setLocation, applyRequest): the metadata
 * store orders cities nearest-first from it (MetadataManager.setCurrentLocation).
 */
public class Location extends com.evridor.common.data.Coordinates {
}
