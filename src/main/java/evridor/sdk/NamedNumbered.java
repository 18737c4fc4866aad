/*
 * Interface for objects exposing both a name string and a number string.
 */
package evridor.sdk;

public abstract interface NamedNumbered
{
  public abstract String getName();

  public abstract String getNumber();
}
