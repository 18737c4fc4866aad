/*
 * Names of the display modes: Clippable, Displayable and All.
 */
package evridor.sdk;

public abstract interface DisplayModes
{
  public static final String CLIPPABLE = "Clippable";
  public static final String DISPLAYABLE = "Displayable";
  public static final String ALL = "All";
}
