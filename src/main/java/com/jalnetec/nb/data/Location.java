package com.jalnetec.nb.data;

/**
 * The enhanced data manager's preload options (EnhancedDataManagerParameters.setLocation, applyRequest): handed on
 * to the metadata store as they are; no member of them is read in this tree.
 */
public class Location {
}
