/*
 * Marker interface adding no members of its own to PositionInfo.
 */
package evridor.sdk;

public abstract interface BaseListener extends PositionInfo {}
