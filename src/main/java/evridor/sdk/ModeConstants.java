/*
 * Int mode codes for implementers, where 0 means no mode was given.
 */
package evridor.sdk;

public interface ModeConstants {
  public final static int UNSPECIFIED      = 0;

  public final static int MODE_PRIMARY      = 1;

  public final static int MODE_SECONDARY      = 2;
}
