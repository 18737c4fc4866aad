package evridor.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.evridor.common.internal.NBIContextImpl;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads images, string tables and raw bytes from one zip archive kept as an asset. Every load call
 * reopens the archive and scans it from the first entry.
 */
public class AssetResourceLoader
{
  private static final String mediumResPrefix = "medium_res/";
  private static final String highResPrefix = "high_res/";
  private static final String extraHighResPrefix = "extra_high_res/";
  private static final String lowResPrefix = "low_res/";
  private static final String valuesPrefix = "values/";
  private static final String stringTag = "string";
  private static final String nameAttribute = "name";
  private AssetManager assets;
  private String assetName;
  private String densityFolder;

  /**
   * The asset source and the density folder are fixed here and never change. Throws
   * RuntimeException only when the app's own assets lack the archive and the service package is
   * not installed.
   */
  public AssetResourceLoader(Context paramContext, String paramString)
  {
    this.assetName = paramString;
    this.assets = resolveAssets(paramContext, this.assetName);
    this.densityFolder = getDensityFolder(paramContext);
  }

  // Uses the application's own assets if they contain the archive, otherwise the service package's assets
  private AssetManager resolveAssets(Context paramContext, String paramString)
  {
    AssetManager localAssetManager = paramContext.getResources().getAssets();
    try
    {
      // Opening and closing at once only tests that the archive exists; the stream is not kept.
      localAssetManager.open(paramString).close();
    }
    catch (IOException localIOException)
    {
      localAssetManager = null;
    }
    if (localAssetManager == null)
    {
      PackageManager localPackageManager = paramContext.getPackageManager();
      Resources localResources;
      try
      {
        localResources = localPackageManager.getResourcesForApplication("com.telecomsys.nbi.service");
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException)
      {
        throw new RuntimeException("Failed to locate " + paramString);
      }
      // The service package's assets are not probed for the archive. If it is absent there, the
      // later open calls fail with IOException.
      localAssetManager = localResources.getAssets();
    }
    return localAssetManager;
  }

  /**
   * Adds the first child's text of each <string> element under its name attribute; a repeated name
   * overwrites the earlier value. Any parse failure, including an element with no child node, is
   * rethrown as an IOException without a message.
   */
  private void parseStringTable(InputStream paramInputStream, Hashtable<String, String> paramHashtable)
    throws IOException
  {
    try
    {
      Document localDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(paramInputStream));
      localDocument.getDocumentElement().normalize();
      NodeList localNodeList = localDocument.getElementsByTagName("string");
      for (int i = 0; i < localNodeList.getLength(); i++)
      {
        Element localElement = (Element)localNodeList.item(i);
        String str1 = localElement.getAttribute("name");
        String str2 = localElement.getChildNodes().item(0).getNodeValue();
        if ((str1 != null) && (str2 != null))
          paramHashtable.put(str1, str2);
      }
    }
    catch (Exception localException)
    {
      throw new IOException();
    }
  }

  /**
   * The argument must be lowercase and relative to the density folder. For example, "pin.png" at
   * density 2.0 matches the entry "extra_high_res/pin.png". Returns null when there is no match,
   * decoding fails or an IOException occurs.
   */
  public Bitmap loadImage(String paramString)
  {
    InputStream localInputStream = null;
    BufferedInputStream localBufferedInputStream = null;
    ZipInputStream localZipInputStream = null;
    Bitmap localBitmap = null;
    try
    {
      localInputStream = this.assets.open(this.assetName);
      localBufferedInputStream = new BufferedInputStream(localInputStream);
      localZipInputStream = new ZipInputStream(localBufferedInputStream);
      ZipEntry localZipEntry;
      while ((localZipEntry = localZipInputStream.getNextEntry()) != null)
      {
        if (localZipEntry.getName().toLowerCase().equals(this.densityFolder + paramString))
        {
          LogBase.logTagged("INFO", "Image found, unzip it and provide to system call");
          // Decoding straight from the zip stream consumes only the current entry's bytes.
          localBitmap = BitmapFactory.decodeStream(localZipInputStream);
          break;
        }
      }
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      try
      {
        if (localZipInputStream != null)
          localZipInputStream.close();
        if (localBufferedInputStream != null)
          localBufferedInputStream.close();
        if (localInputStream != null)
          localInputStream.close();
      }
      catch (IOException localIOException2)
      {
      }
    }
    return localBitmap;
  }

  /**
   * Same lookup as loadImage, but always in "routing_icons/" whatever the screen density.
   */
  public Bitmap loadNavImage(String paramString)
  {
    InputStream localInputStream = null;
    BufferedInputStream localBufferedInputStream = null;
    ZipInputStream localZipInputStream = null;
    Bitmap localBitmap = null;
    try
    {
      localInputStream = this.assets.open(this.assetName);
      localBufferedInputStream = new BufferedInputStream(localInputStream);
      localZipInputStream = new ZipInputStream(localBufferedInputStream);
      ZipEntry localZipEntry;
      while ((localZipEntry = localZipInputStream.getNextEntry()) != null)
      {
        if (localZipEntry.getName().toLowerCase().equals("routing_icons/" + paramString))
        {
          LogBase.logTagged("INFO", "NavImage found, unzip it and provide to system call");
          localBitmap = BitmapFactory.decodeStream(localZipInputStream);
          break;
        }
      }
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      try
      {
        if (localZipInputStream != null)
          localZipInputStream.close();
        if (localBufferedInputStream != null)
          localBufferedInputStream.close();
        if (localInputStream != null)
          localInputStream.close();
      }
      catch (IOException localIOException2)
      {
      }
    }
    return localBitmap;
  }

  /**
   * Parses the first file whose lowercased name ends with the argument, once a directory entry
   * ending in "values/" has been passed. An archive without explicit directory entries never
   * matches. When nothing matches, the table is left unchanged and no error is raised.
   */
  public void loadStringTable(String paramString, Hashtable<String, String> paramHashtable)
    throws IllegalArgumentException
  {
    ZipInputStream localZipInputStream = null;
    InputStream localInputStream = null;
    try
    {
      localInputStream = this.assets.open(this.assetName);
      localZipInputStream = new ZipInputStream(new BufferedInputStream(localInputStream));
      // set once a "values/" directory entry has been seen
      boolean bool = false;
      ZipEntry localZipEntry;
      while ((localZipEntry = localZipInputStream.getNextEntry()) != null)
      {
        if (localZipEntry.isDirectory())
        {
          // The flag is never cleared, so a matching file anywhere after that directory entry
          // qualifies.
          if (localZipEntry.getName().toLowerCase().endsWith("values/"))
            bool = true;
        }
        else if ((bool) && (localZipEntry.getName().toLowerCase().endsWith(paramString)))
        {
          parseStringTable(localZipInputStream, paramHashtable);
          break;
        }
      }
    }
    catch (IOException localIOException1)
    {
      IllegalArgumentException localIllegalArgumentException = new IllegalArgumentException("File " + paramString + " doesn't exist or incorrect");
      localIllegalArgumentException.initCause(localIOException1);
      throw localIllegalArgumentException;
    }
    finally
    {
      try
      {
        if (localZipInputStream != null)
          localZipInputStream.close();
        if (localInputStream != null)
          localInputStream.close();
      }
      catch (IOException localIOException2)
      {
      }
    }
  }

  /**
   * Names containing "-tone" go to the tones folder of each source. For any other source the
   * prefix is null, so the path starts with the text "null".
   */
  public byte[] loadVoiceBytes(String paramString, NBIContextImpl.ResSource paramResSource)
  {
    String str;
    switch (paramResSource)
    {
    case navres:
      str = paramString.contains("-tone") ? "tones/" : "audio/";
      break;
    case mapres:
      str = paramString.contains("-tone") ? "voices/aac/tones/" : "voices/aac/enUS-female-5-aac-v3/";
      break;
    default:
      str = null;
      break;
    }
    return readBytes(null, str + paramString);
  }

  /**
   * Holds the whole entry in memory. Returns null when the entry is absent or the archive could
   * not be read.
   */
  public InputStream openStream(Context paramContext, String paramString)
  {
    byte[] arrayOfByte = readBytes(paramContext, paramString);
    if (arrayOfByte != null)
      return new ByteArrayInputStream(arrayOfByte);
    return null;
  }

  /**
   * Keys are lowercased paths with the density folder removed; for example, "high_res/icons/a.png"
   * is stored as "icons/a.png". Keys already present are kept and not decoded again. Bitmaps that
   * fail to decode are skipped.
   */
  public void loadBitmaps(Hashtable<String, Bitmap> paramHashtable)
  {
    int i = this.densityFolder.length();
    ZipInputStream localZipInputStream = null;
    BufferedInputStream localBufferedInputStream = null;
    InputStream localInputStream = null;
    try
    {
      localInputStream = this.assets.open(this.assetName);
      localBufferedInputStream = new BufferedInputStream(localInputStream);
      localZipInputStream = new ZipInputStream(localBufferedInputStream);
      ZipEntry localZipEntry;
      while ((localZipEntry = localZipInputStream.getNextEntry()) != null)
      {
        if (!localZipEntry.isDirectory())
        {
          String str1 = localZipEntry.getName().toLowerCase();
          if ((str1.startsWith(this.densityFolder)) && (str1.endsWith(".png")))
          {
            String str2 = str1.substring(i);
            if (paramHashtable.get(str2) == null)
            {
              Bitmap localBitmap = BitmapFactory.decodeStream(localZipInputStream);
              // Hashtable does not accept null values
              if (localBitmap != null)
                paramHashtable.put(str2, localBitmap);
            }
          }
        }
      }
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      try
      {
        if (localZipInputStream != null)
          localZipInputStream.close();
        if (localBufferedInputStream != null)
          localBufferedInputStream.close();
        if (localInputStream != null)
          localInputStream.close();
      }
      catch (IOException localIOException2)
      {
      }
    }
  }

  // On a read error the partly filled buffer of a found entry of known size is returned
  public byte[] readBytes(Context paramContext, String paramString)
  {
    byte[] arrayOfByte = null;
    InputStream localInputStream = null;
    BufferedInputStream localBufferedInputStream = null;
    ZipInputStream localZipInputStream = null;
    try
    {
      if (paramContext != null)
      {
        Resources localResources = paramContext.getResources();
        AssetManager localAssetManager = localResources.getAssets();
      }
      localInputStream = this.assets.open(this.assetName);
      localBufferedInputStream = new BufferedInputStream(localInputStream);
      localZipInputStream = new ZipInputStream(localBufferedInputStream);
      ZipEntry localZipEntry;
      while ((localZipEntry = localZipInputStream.getNextEntry()) != null)
      {
        // Exact, case-sensitive match on the full path, unlike the image lookups.
        if (localZipEntry.getName().equals(paramString))
        {
          // When the entry header lacks the uncompressed size, the entry is read to its end.
          int j = (int)localZipEntry.getSize();
          if (j < 0)
          {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            byte[] arrayOfByte2 = new byte[4096];
            int m;
            while ((m = localZipInputStream.read(arrayOfByte2)) != -1)
              localByteArrayOutputStream.write(arrayOfByte2, 0, m);
            arrayOfByte = localByteArrayOutputStream.toByteArray();
            break;
          }
          arrayOfByte = new byte[j];
          int i = 0;
          int k = localZipInputStream.read(arrayOfByte, 0, j);
          // Reads until the buffer is full or the stream ends. For a 1000-byte entry where the
          // first read returns 400, the next read asks for 600 bytes at offset 400. A zero-length
          // entry skips the loop.
          while ((j != 0) && (k != -1) && (k != j))
          {
            j -= k;
            i += k;
            k = localZipInputStream.read(arrayOfByte, i, j);
          }
          break;
        }
      }
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      try
      {
        if (localZipInputStream != null)
          localZipInputStream.close();
        if (localBufferedInputStream != null)
          localBufferedInputStream.close();
        if (localInputStream != null)
          localInputStream.close();
      }
      catch (IOException localIOException2)
      {
      }
    }
    return arrayOfByte;
  }

  // Picks the image folder from the screen density; large screens (in dp) at density 1 use high resolution
  String getDensityFolder(Context paramContext)
  {
    DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
    float f = localDisplayMetrics.density;
    // Screen size in dp: 1280 px at 160 dpi gives 1280.
    int i = Math.round(160 * localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi);
    int j = Math.round(160 * localDisplayMetrics.heightPixels / localDisplayMetrics.densityDpi);
    // A screen counts as large if either size test passes.
    boolean bool = ((i >= 960) && (j >= 720)) || ((i >= 720) && (j >= 920));
    // Only exact densities 2.0 and 1.0 are special-cased. For example, 1.5 or 3.0 stays on
    // high_res.
    String str = "high_res/";
    if (f == 2.0F)
    {
      str = "extra_high_res/";
    }
    else if (f == 1.0F)
    {
      if (!bool)
        str = "medium_res/";
    }
    else if (f < 1.0F)
    {
      str = "low_res/";
    }
    return str;
  }
}
