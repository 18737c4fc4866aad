/*
 * Binary payload that also exposes a title and a secondary name.
 */
package evridor.sdk;

public abstract interface NamedPayload extends BinaryPayload
{
  public abstract String getTitle();

  public abstract String getSecondaryName();
}
