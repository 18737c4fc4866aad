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

/**
 * Keeps each key as a separate file in a per-store app directory. setLimit and setMode always
 * throw UnsupportedOperationException.
 */
public class FileDataStore extends FileStore
  implements DataStore
{
  FileDataStore(Context paramContext, String paramString, boolean paramBoolean)
    throws IOException
  {
    // The directory path gets a trailing slash before going to FileStore. The store name is also
    // the directory name.
    super(paramContext.getDir(paramString, 32768).getAbsolutePath().concat("/"), paramString, paramBoolean);
  }

  @Override
  public void setLimit(int paramInt)
  {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void setMode(int paramInt)
  {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public byte[] readBytes(String paramString)
  {
    // Every operation checks open first and reports a closed store as NimStoreException.
    if (!this.open)
      throw new NimStoreException("Store Closed");
    try
    {
      File localFile = new File(this.basePath, paramString);
      DataInputStream localDataInputStream = new DataInputStream(new FileInputStream(localFile));
      try
      {
        // The buffer is sized from the file length when the file is opened. A missing file or a
        // short read is an IOException and is rethrown as NimStoreException.
        byte[] arrayOfByte = new byte[(int)localFile.length()];
        localDataInputStream.readFully(arrayOfByte);
        return arrayOfByte;
      }
      finally
      {
        localDataInputStream.close();
      }
    }
    catch (IOException localIOException)
    {
      throw new NimStoreException(localIOException.getMessage());
    }
  }

  @Override
  public void put(String paramString, byte[] paramArrayOfByte)
    throws NimStoreException
  {
    if (!this.open)
      throw new NimStoreException("Store is closed");
    try
    {
      File localFile = new File(this.basePath, paramString);
      // An existing file is deleted and recreated, so put replaces the whole value rather than
      // appending to it.
      if (localFile.exists())
        localFile.delete();
      localFile.createNewFile();
      DataOutputStream localDataOutputStream = new DataOutputStream(new FileOutputStream(localFile));
      try
      {
        localDataOutputStream.write(paramArrayOfByte);
        localDataOutputStream.flush();
      }
      finally
      {
        localDataOutputStream.close();
      }
      return;
    }
    catch (Exception localException)
    {
      throw new NimStoreException(localException.getMessage());
    }
  }

  @Override
  public boolean remove(String paramString)
  {
    if (!this.open)
      throw new NimStoreException("Store Closed");
    boolean bool;
    try
    {
      // The boolean from delete() is not checked, so this returns true even when no file existed.
      // It returns false only if delete throws.
      new File(this.basePath, paramString).delete();
      bool = true;
    }
    catch (Exception localException)
    {
      bool = false;
    }
    return bool;
  }
}
