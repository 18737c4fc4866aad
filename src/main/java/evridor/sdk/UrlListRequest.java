/*
 * Request parameters that add a list of URLs, stored and returned as the same array.
 */
package evridor.sdk;

public class UrlListRequest extends LocationRequestParams
{
  private String[] urls;

  public UrlListRequest(long id, String name, String[] urls)
  {
    super(id, name);
    this.urls = urls;
  }

  public String[] getUrls()
  {
    return this.urls;
  }
}
