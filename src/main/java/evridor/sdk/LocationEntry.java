package evridor.sdk;

/** 
 * Implementation of LocationEntryType.
 */
public class LocationEntry extends MapItemInfo implements LocationEntryType {
}
