package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.store.TileStore;

import java.util.Hashtable;

/**
 * Settings for tile caching and network access, plus a table of entries keyed by Entry.key.
 * Defaults are three retries, a 5000 ms connect timeout and a one-hour expiry (3600000 ms).
 */
public class CacheConfig
{
  private int maxRetries = 3;
  private int connectTimeout = 5000;
  private long expiryMillis = 3600000L;
  private TileStore tileStore;
  private HttpClient network;
  private int failureCount = 0;
  private String storagePath;
  private int maxLevel;
  private int minLevel;
  private int defaultLevel;
  private String language;
  private NBContext context;
  /**
   * Hashtable rejects null keys and values, so a null key in addEntry, containsEntry or getEntry
   * throws NullPointerException.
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

  public void setTileStore(TileStore paramTileStore)
  {
    this.tileStore = paramTileStore;
  }

  /**
   * An entry whose key is already present replaces the earlier one.
   */
  public void addEntry(Entry paramEntry)
  {
    this.entries.put(paramEntry.key, paramEntry);
  }

  public void setExpiryMillis(long paramLong)
  {
    this.expiryMillis = paramLong;
  }

  public void setNetwork(HttpClient paramHttpClient)
  {
    this.network = paramHttpClient;
  }

  public void setMinLevel(int paramInt)
  {
    this.minLevel = paramInt;
  }

  public void setMaxLevel(int paramInt)
  {
    this.maxLevel = paramInt;
  }

  public void setDefaultLevel(int paramInt)
  {
    this.defaultLevel = paramInt;
  }

  public void setContext(NBContext paramNBContext)
  {
    this.context = paramNBContext;
  }

  public String getLanguage()
  {
    return this.language;
  }

  public void setConnectTimeout(int paramInt)
  {
    this.connectTimeout = paramInt;
  }

  public boolean containsEntry(String paramString)
  {
    return this.entries.containsKey(paramString);
  }

  /**
   * Returns null when no entry has this key.
   */
  public Entry getEntry(String paramString)
  {
    return (Entry)this.entries.get(paramString);
  }

  public void setStoragePath(String paramString)
  {
    this.storagePath = paramString;
  }

  public void setFailureCount(int paramInt)
  {
    this.failureCount = paramInt;
  }

  public void setMaxRetries(int paramInt)
  {
    this.maxRetries = paramInt;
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

  public void setLanguage(String paramString)
  {
    this.language = paramString;
  }

  public NBContext getContext()
  {
    return this.context;
  }

  /**
   * Pairs a key with a weight. Both fields stay public and mutable, and changing key after
   * insertion does not re-key the table.
   */
  public static class Entry
  {
    public String key;
    public int weight;

    public Entry(String paramString, int paramInt)
    {
      this.key = paramString;
      this.weight = paramInt;
    }
  }
}
