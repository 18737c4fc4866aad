/*
 * Concrete AbstractNetwork request. The two-argument form passes false for mostRecentOnly.
 */
package evridor.sdk;

public class DefaultRequest extends AbstractNetwork
{

  public DefaultRequest(PlatformServices services, ResourceSource requestSource)
  {
    this(services, requestSource, false);
  }

  public DefaultRequest(PlatformServices services, ResourceSource requestSource, boolean mostRecentOnly)
  {
    super(services, requestSource, mostRecentOnly);
  }
}
