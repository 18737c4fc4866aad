/*
 * Bundles the parts of one map frame: the tile sources, their raw data blobs, a Projection header
 * and a one-byte format code. The constructor reads each source's URL once into a parallel array,
 * so getNames and toString do not query the sources again. Every getter returns the array or
 * object the frame holds, with no copy. The index-based methods, getEntry and openStream, expect 0
 * to getSize() - 1; any other index throws ArrayIndexOutOfBoundsException.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataSource;
import com.jalnetec.nb.data.TileBox;

import java.io.InputStream;

import evridor.sdk.Projection;
import evridor.sdk.ResourceSource2;

/**
 * Map frame implementation. Map frame is combination of a set of tiles,
 * providing the way to access to tile names and data.
 */
public class MapFrame implements ResourceSource2 {
  private final DataSource [] tiles;
  private final String [] tileUrls;
  private final byte [][] tileData;
  private final Projection frameInfo;
  private final TileBox[] datasets;
  private final byte mapType;

  public MapFrame(TileBox[] datasets, byte[][] data, Projection header, byte format,
      DataSource [] tiles) {
    this.datasets = datasets;
    this.tileData = data;
    this.frameInfo = header;
    this.mapType = format;
    this.tiles = tiles;
    // tileUrls[i] always holds the URL of tiles[i]; a null tiles array fails here with
    // NullPointerException.
    this.tileUrls = new String[tiles.length];

    for (int i = 0; i < tileUrls.length; ++i) {
      tileUrls[i] = tiles[i].getURL();
    }
  }

  /**
   * Used only by toString. Codes 0, 1 and 2 get a name; any other byte, such as 5, gives "WRONG".
   */
  private String getMapTypeName() {
    switch (mapType) {
    case 2:
      return "MJO";
    case 1:
      return "ECM";
    case 0:
      return "UNDEFINED";
    }
    return "WRONG";
  }

  @Override
  public String [] getNames() {
    return tileUrls;
  }

  @Override
  public byte [][] getBlobs() {
    return tileData;
  }

  @Override
  public Projection getHeader() {
    return frameInfo;
  }

  @Override
  public byte getFormat() {
    return mapType;
  }

  @Override
  public int getSize() {
    return tiles.length;
  }

  public TileBox[] getDatasets() {
    return datasets;
  }

  @Override
  public DataSource getEntry(int i) {
    return tiles[i];
  }

  @Override
  public InputStream openStream(int i) {
    // Opens a new stream from the source at index i each call; closing it is up to the caller.
    return getEntry(i).getInputStream();
  }

@Override
public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("MapFrame: ");
    sb.append(getMapTypeName());
    sb.append("; Tiles =");
    for (int i = 0, n = tileUrls.length; i < n; ++i) {
      sb.append(" ");
      sb.append(tileUrls[i]);
    }
    return sb.toString();
  }
}
