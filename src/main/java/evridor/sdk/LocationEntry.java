package evridor.sdk;

/** 
 * A clipping status: status as title, clipping id as secondary name.
 */
public class LocationEntry extends MapItemInfo implements Description {
}
