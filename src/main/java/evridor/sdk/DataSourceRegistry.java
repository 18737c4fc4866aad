/*
 * Interface for a registry of VersionedDataSource entries: add, remove, clear, and find by string
 * key, each able to throw NBException.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public abstract interface DataSourceRegistry
{
  public abstract void add(VersionedDataSource source)
    throws NBException;

  public abstract void remove(VersionedDataSource source)
    throws NBException;

  public abstract void clear()
    throws NBException;

  public abstract VersionedDataSource find(String key)
    throws NBException;
}
