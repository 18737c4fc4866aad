/*
 * Stores each key as one file under a per-name Android app directory and reads or writes each
 * value as a whole byte array. readBytes, put and remove throw NimStoreException while the
 * inherited open flag is false. setLimit and setMode throw UnsupportedOperationException. IO
 * failures in reads and writes are rethrown as NimStoreException carrying only the message.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.store.DataStore;
import com.jalnetec.pal.store.NimStoreException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDataStore extends FileStore
  implements DataStore
{
  FileDataStore(Context context, String name, boolean create)
    throws IOException
  {
    // getDir resolves the named app directory, and a trailing slash is appended before the path
    // goes to FileStore along with the name and create flag.
    super(context.getDir(name, Context.MODE_APPEND).getAbsolutePath().concat("/"), name, create);
  }

  @Override
  public void setLimit(int limit)
  {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void setMode(int mode)
  {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public byte[] readBytes(String key)
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      File file = new File(this.basePath, key);
      DataInputStream in = new DataInputStream(new FileInputStream(file));
      try
      {
        // The buffer is sized from the file length, so one readFully reads the whole file.
        byte[] data = new byte[(int)file.length()];
        in.readFully(data);
        return data;
      }
      finally
      {
        // The stream is closed even when the read fails.
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new NimStoreException(e.getMessage());
    }
  }

  @Override
  public void put(String key, byte[] value)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store is closed");
    try
    {
      File file = new File(this.basePath, key);
      // An existing file is deleted and recreated, so the file afterwards holds only the new
      // value.
      if (file.exists())
        file.delete();
      file.createNewFile();
      DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
      try
      {
        out.write(value);
        out.flush();
      }
      finally
      {
        out.close();
      }
      return;
    }
    catch (Exception e)
    {
      // Because the catch takes any Exception, runtime errors such as a null value also surface as
      // NimStoreException.
      throw new NimStoreException(e.getMessage());
    }
  }

  @Override
  public boolean remove(String key)
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    boolean removed;
    try
    {
      // removed becomes false only when delete throws; the boolean that delete returns is not
      // consulted.
      new File(this.basePath, key).delete();
      removed = true;
    }
    catch (Exception e)
    {
      removed = false;
    }
    return removed;
  }
}
