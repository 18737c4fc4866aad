/*
 * Mutable settings holder for tile requests: base and fallback URL arrays, a zoom level, a config
 * manager, an HTTP client and a session, each with a plain getter and setter.
 */
package evridor.sdk;

import com.jalnetec.nb.tile.unifiedmap.config.ConfigManager;

public class TileRequestConfig
{
  /**
   * The URL arrays are stored by reference, so later changes to the caller's array show through
   * the getters.
   */
  private String[] baseUrls;
  private String[] fallbackUrls;
  /**
   * Defaults to 0, and each reference field stays null until set.
   */
  private int zoomLevel;
  private ConfigManager configManager;
  private com.jalnetec.pal.network.HttpClient network;
  private Completable2 session;

  public void setZoomLevel(int zoomLevel)
  {
    this.zoomLevel = zoomLevel;
  }

  public String[] getBaseUrls()
  {
    return this.baseUrls;
  }

  public String[] getFallbackUrls()
  {
    return this.fallbackUrls;
  }

  public ConfigManager getConfigManager()
  {
    return this.configManager;
  }

  public Completable2 getSession()
  {
    return this.session;
  }

  public void setConfigManager(ConfigManager configManager)
  {
    this.configManager = configManager;
  }

  public void setNetwork(com.jalnetec.pal.network.HttpClient network)
  {
    this.network = network;
  }

  public void setSession(Completable2 session)
  {
    this.session = session;
  }

  public int getZoomLevel()
  {
    return this.zoomLevel;
  }

  public com.jalnetec.pal.network.HttpClient getNetwork()
  {
    return this.network;
  }

  public void setBaseUrls(String[] baseUrls)
  {
    this.baseUrls = baseUrls;
  }

  public void setFallbackUrls(String[] fallbackUrls)
  {
    this.fallbackUrls = fallbackUrls;
  }
}
