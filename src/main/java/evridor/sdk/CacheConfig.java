/*
 * Holds tile-cache and download settings with fixed defaults: three retries, a connect timeout of
 * 5000 and an expiry of 3600000, which is one hour in milliseconds. It also keeps a Hashtable of
 * weighted entries keyed by their key. Nothing here validates or uses the values; callers set them
 * and read them back.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.store.TileStore;

import java.util.Hashtable;

public class CacheConfig
{
  private int maxRetries = 3;
  private int connectTimeout = 5000;
  private long expiryMillis = 3600000L;
  private TileStore tileStore;
  private HttpClient network;
  /**
   * Starts at zero and changes only through setFailureCount, so counting failures is up to
   * callers.
   */
  private int failureCount = 0;
  private String storagePath;
  private int maxLevel;
  private int minLevel;
  private int defaultLevel;
  private String language;
  private NBContext context;
  /**
   * Public, so entries can also be changed directly without going through addEntry.
   */
  public Hashtable entries = new Hashtable();

  public int getConnectTimeout()
  {
    return this.connectTimeout;
  }

  public int getFailureCount()
  {
    return this.failureCount;
  }

  public String getStoragePath()
  {
    return this.storagePath;
  }

  public HttpClient getNetwork()
  {
    return this.network;
  }

  public long getExpiryMillis()
  {
    return this.expiryMillis;
  }

  public TileStore getTileStore()
  {
    return this.tileStore;
  }

  public int getMaxRetries()
  {
    return this.maxRetries;
  }

  public void setTileStore(TileStore tileStore)
  {
    this.tileStore = tileStore;
  }

  public void addEntry(Entry entry)
  {
    // Hashtable put replaces an earlier entry with the same key, and a null key throws
    // NullPointerException.
    this.entries.put(entry.key, entry);
  }

  public void setExpiryMillis(long expiryMillis)
  {
    this.expiryMillis = expiryMillis;
  }

  public void setNetwork(HttpClient network)
  {
    this.network = network;
  }

  public void setMinLevel(int minLevel)
  {
    this.minLevel = minLevel;
  }

  public void setMaxLevel(int maxLevel)
  {
    this.maxLevel = maxLevel;
  }

  public void setDefaultLevel(int defaultLevel)
  {
    this.defaultLevel = defaultLevel;
  }

  public void setContext(NBContext context)
  {
    this.context = context;
  }

  public String getLanguage()
  {
    return this.language;
  }

  public void setConnectTimeout(int connectTimeout)
  {
    this.connectTimeout = connectTimeout;
  }

  public boolean containsEntry(String key)
  {
    // A null key throws NullPointerException because Hashtable rejects null keys.
    return this.entries.containsKey(key);
  }

  public Entry getEntry(String key)
  {
    // Returns null when no entry has that key.
    return (Entry)this.entries.get(key);
  }

  public void setStoragePath(String storagePath)
  {
    this.storagePath = storagePath;
  }

  public void setFailureCount(int failureCount)
  {
    this.failureCount = failureCount;
  }

  public void setMaxRetries(int maxRetries)
  {
    this.maxRetries = maxRetries;
  }

  public int getMinLevel()
  {
    return this.minLevel;
  }

  public int getMaxLevel()
  {
    return this.maxLevel;
  }

  public int getDefaultLevel()
  {
    return this.defaultLevel;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public NBContext getContext()
  {
    return this.context;
  }

  /**
   * Both fields are public and mutable; changing key after addEntry leaves the entry stored under
   * its old key.
   */
  public static class Entry
  {
    public String key;
    public int weight;

    public Entry(String key, int weight)
    {
      this.key = key;
      this.weight = weight;
    }
  }
}
