/*
 * Reads resources packed in one zip archive kept as an asset: density-specific bitmaps, routing
 * icons, XML string tables and raw entries such as audio. The constructor picks the AssetManager
 * that holds the archive and the density folder once. After that, every loader reopens the
 * archive, scans entries from the start and stops at the first match. Image and string lookups
 * compare lowercased entry paths, while readBytes compares exact names. Read failures in the
 * bitmap and byte loaders are printed and yield null or partial results; only loadStringTable
 * throws.
 */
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

public class AssetResourceLoader
{
  private static final String mediumResPrefix = "medium_res/";
  private static final String highResPrefix = "high_res/";
  private static final String extraHighResPrefix = "extra_high_res/";
  private static final String lowResPrefix = "low_res/";
  private static final String valuesPrefix = "values/";
  private static final String stringTag = "string";
  private static final String nameAttribute = "name";
  /**
   * Manager holding the archive, chosen once in the constructor: the app's own, or the service
   * package's.
   */
  private AssetManager assets;
  private String assetName;
  /**
   * Folder prefix such as "high_res/", lowercase and ending in a slash, so it can be joined to a
   * file name and compared with lowercased entry paths.
   */
  private String densityFolder;

  public AssetResourceLoader(Context context, String assetName)
  {
    this.assetName = assetName;
    // Throws RuntimeException when the app's assets lack the archive and the service package is
    // not installed.
    this.assets = resolveAssets(context, this.assetName);
    this.densityFolder = getDensityFolder(context);
  }

  // Uses the application's own assets if they contain the archive, otherwise the service package's assets
  private AssetManager resolveAssets(Context context, String assetName)
  {
    AssetManager assetManager = context.getResources().getAssets();
    try
    {
      // Opening and immediately closing the archive only tests that it is there; an IOException
      // means the app's assets lack it.
      assetManager.open(assetName).close();
    }
    catch (IOException e)
    {
      assetManager = null;
    }
    if (assetManager == null)
    {
      PackageManager packageManager = context.getPackageManager();
      Resources resources;
      try
      {
        // The service package's assets are not checked for the archive here; if it is missing
        // there, the later open in each loader fails instead.
        resources = packageManager.getResourcesForApplication("com.telecomsys.nbi.service");
      }
      catch (PackageManager.NameNotFoundException e)
      {
        throw new RuntimeException("Failed to locate " + assetName);
      }
      assetManager = resources.getAssets();
    }
    return assetManager;
  }

  /**
   * Adds each string element's name attribute and text to table, replacing earlier values with the
   * same name. Only the first child node's value is taken as the text, so an element with no
   * children makes item(0) null and aborts the whole parse.
   */
  private void parseStringTable(InputStream in, Hashtable<String, String> table)
    throws IOException
  {
    try
    {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(in));
      document.getDocumentElement().normalize();
      NodeList nodes = document.getElementsByTagName("string");
      for (int i = 0; i < nodes.getLength(); i++)
      {
        Element element = (Element)nodes.item(i);
        String name = element.getAttribute("name");
        String value = element.getChildNodes().item(0).getNodeValue();
        if ((name != null) && (value != null))
          table.put(name, value);
      }
    }
    catch (Exception e)
    {
      // Every failure, including parser setup, becomes a bare IOException. Pairs added before the
      // failure stay in table.
      throw new IOException();
    }
  }

  /**
   * Returns the first entry whose lowercased path equals densityFolder + fileName, for example
   * "high_res/" + "pin.png". A fileName with capitals therefore never matches. Returns null when
   * nothing matches, decoding fails or the archive can't be read.
   */
  public Bitmap loadImage(String fileName)
  {
    InputStream in = null;
    BufferedInputStream buffered = null;
    ZipInputStream zip = null;
    Bitmap bitmap = null;
    try
    {
      in = this.assets.open(this.assetName);
      buffered = new BufferedInputStream(in);
      zip = new ZipInputStream(buffered);
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        if (entry.getName().toLowerCase().equals(this.densityFolder + fileName))
        {
          LogBase.logTagged("INFO", "Image found, unzip it and provide to system call");
          // Reading from zip yields only the current entry's bytes until getNextEntry is called
          // again.
          bitmap = BitmapFactory.decodeStream(zip);
          break;
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        // Closing zip also closes the streams under it. Close errors are ignored so the result is
        // still returned.
        if (zip != null)
          zip.close();
        if (buffered != null)
          buffered.close();
        if (in != null)
          in.close();
      }
      catch (IOException ignored)
      {
      }
    }
    return bitmap;
  }

  /**
   * Same scan as loadImage, but it matches "routing_icons/" + fileName and ignores the density
   * folder.
   */
  public Bitmap loadNavImage(String fileName)
  {
    InputStream in = null;
    BufferedInputStream buffered = null;
    ZipInputStream zip = null;
    Bitmap bitmap = null;
    try
    {
      in = this.assets.open(this.assetName);
      buffered = new BufferedInputStream(in);
      zip = new ZipInputStream(buffered);
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        if (entry.getName().toLowerCase().equals("routing_icons/" + fileName))
        {
          LogBase.logTagged("INFO", "NavImage found, unzip it and provide to system call");
          bitmap = BitmapFactory.decodeStream(zip);
          break;
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (zip != null)
          zip.close();
        if (buffered != null)
          buffered.close();
        if (in != null)
          in.close();
      }
      catch (IOException ignored)
      {
      }
    }
    return bitmap;
  }

  /**
   * Fills table from the first file ending in fileName that appears after any "values/" directory
   * entry. When nothing matches, table is unchanged and nothing is thrown. Read or parse errors
   * become IllegalArgumentException with the cause attached.
   */
  public void loadStringTable(String fileName, Hashtable<String, String> table)
    throws IllegalArgumentException
  {
    ZipInputStream zip = null;
    InputStream in = null;
    try
    {
      in = this.assets.open(this.assetName);
      zip = new ZipInputStream(new BufferedInputStream(in));
      // set once a "values/" directory entry has been seen
      boolean valuesSeen = false;
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        // Matching depends on the archive listing the directory entry before its files. The flag
        // never resets, so any later file ending in fileName matches, even one outside that
        // folder.
        if (entry.isDirectory())
        {
          if (entry.getName().toLowerCase().endsWith("values/"))
            valuesSeen = true;
        }
        else if ((valuesSeen) && (entry.getName().toLowerCase().endsWith(fileName)))
        {
          // parseStringTable consumes only the current entry's bytes from zip.
          parseStringTable(zip, table);
          break;
        }
      }
    }
    catch (IOException e)
    {
      IllegalArgumentException error = new IllegalArgumentException("File " + fileName + " doesn't exist or incorrect");
      error.initCause(e);
      throw error;
    }
    finally
    {
      try
      {
        if (zip != null)
          zip.close();
        if (in != null)
          in.close();
      }
      catch (IOException ignored)
      {
      }
    }
  }

  /**
   * Builds the entry path from source and whether name contains "-tone". For example, navres with
   * "beep-tone.aac" reads "tones/beep-tone.aac", and mapres with a plain name reads it under
   * "voices/aac/enUS-female-5-aac-v3/". A null source throws NullPointerException at the switch.
   */
  public byte[] loadVoiceBytes(String name, NBIContextImpl.ResSource source)
  {
    String prefix;
    switch (source)
    {
    case navres:
      prefix = name.contains("-tone") ? "tones/" : "audio/";
      break;
    case mapres:
      prefix = name.contains("-tone") ? "voices/aac/tones/" : "voices/aac/enUS-female-5-aac-v3/";
      break;
    default:
      // Concatenating a null prefix gives "null" + name, which is then looked up as an ordinary
      // path.
      prefix = null;
      break;
    }
    return readBytes(null, prefix + name);
  }

  /**
   * Holds the whole entry in memory. Returns null when readBytes finds no entry at the exact path.
   */
  public InputStream openStream(Context context, String path)
  {
    byte[] data = readBytes(context, path);
    if (data != null)
      return new ByteArrayInputStream(data);
    return null;
  }

  /**
   * Decodes every .png under densityFolder into bitmaps, keyed by the lowercased path minus the
   * folder, so "high_res/icons/a.png" becomes "icons/a.png". Keys already present are not decoded
   * again. A read error ends the scan and keeps what was loaded so far.
   */
  public void loadBitmaps(Hashtable<String, Bitmap> bitmaps)
  {
    int prefixLength = this.densityFolder.length();
    ZipInputStream zip = null;
    BufferedInputStream buffered = null;
    InputStream in = null;
    try
    {
      in = this.assets.open(this.assetName);
      buffered = new BufferedInputStream(in);
      zip = new ZipInputStream(buffered);
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        if (!entry.isDirectory())
        {
          String path = entry.getName().toLowerCase();
          if ((path.startsWith(this.densityFolder)) && (path.endsWith(".png")))
          {
            String key = path.substring(prefixLength);
            if (bitmaps.get(key) == null)
            {
              Bitmap bitmap = BitmapFactory.decodeStream(zip);
              // Hashtable does not accept null values
              if (bitmap != null)
                bitmaps.put(key, bitmap);
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (zip != null)
          zip.close();
        if (buffered != null)
          buffered.close();
        if (in != null)
          in.close();
      }
      catch (IOException ignored)
      {
      }
    }
  }

  // On a read error the partly filled buffer of a found entry of known size is returned
  public byte[] readBytes(Context context, String path)
  {
    byte[] data = null;
    InputStream in = null;
    BufferedInputStream buffered = null;
    ZipInputStream zip = null;
    try
    {
      if (context != null)
      {
        Resources resources = context.getResources();
        AssetManager assetManager = resources.getAssets();
      }
      in = this.assets.open(this.assetName);
      buffered = new BufferedInputStream(in);
      zip = new ZipInputStream(buffered);
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        // Exact, case-sensitive match on the full entry path, unlike the image loaders.
        if (entry.getName().equals(path))
        {
          // When the entry header lacks the uncompressed size, the entry is read to its end.
          int size = (int)entry.getSize();
          if (size < 0)
          {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = zip.read(buffer)) != -1)
              out.write(buffer, 0, count);
            data = out.toByteArray();
            break;
          }
          // A single read may return fewer bytes than asked, so reads repeat. For size 10000,
          // reads of 8192 then 1808 fill the buffer and the loop ends when count equals the
          // remaining size. If the stream ends early (-1), the tail stays zero.
          data = new byte[size];
          int offset = 0;
          int count = zip.read(data, 0, size);
          while ((size != 0) && (count != -1) && (count != size))
          {
            size -= count;
            offset += count;
            count = zip.read(data, offset, size);
          }
          break;
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (zip != null)
          zip.close();
        if (buffered != null)
          buffered.close();
        if (in != null)
          in.close();
      }
      catch (IOException ignored)
      {
      }
    }
    return data;
  }

  // Picks the image folder from the screen density; large screens (in dp) at density 1 use high resolution
  String getDensityFolder(Context context)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    float density = metrics.density;
    // Converts pixels to dp as 160 * px / densityDpi in integer arithmetic, so the value is
    // truncated before Math.round; for example, 1280 px at 160 dpi gives 1280 dp.
    int widthDp = Math.round(DisplayMetrics.DENSITY_DEFAULT * metrics.widthPixels / metrics.densityDpi);
    int heightDp = Math.round(DisplayMetrics.DENSITY_DEFAULT * metrics.heightPixels / metrics.densityDpi);
    // Large means at least 960 by 720 dp, or 720 by 920 dp, in the current orientation.
    boolean large = ((widthDp >= 960) && (heightDp >= 720)) || ((widthDp >= 720) && (heightDp >= 920));
    // Densities above 1 other than exactly 2.0, for example 1.5 or 3.0, keep high_res/, as does
    // density 1.0 on a large screen.
    String folder = "high_res/";
    if (density == 2.0F)
    {
      folder = "extra_high_res/";
    }
    else if (density == 1.0F)
    {
      if (!large)
        folder = "medium_res/";
    }
    else if (density < 1.0F)
    {
      folder = "low_res/";
    }
    return folder;
  }
}
