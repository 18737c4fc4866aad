/*
 * Joins MapItemInfo with the Description interface, adding no state of its own.
 */
package evridor.sdk;

public class MapItemWithDescription extends MapItemInfo implements Description {

    public MapItemWithDescription() {}
}
