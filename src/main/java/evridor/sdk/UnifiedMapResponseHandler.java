package evridor.sdk;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsQuery;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Asks the server for unified map content sources and turns each url-args template in the reply
 * into one entry of a MessageBatch. A template counts only if it has a format matching the current
 * version.
 */
public class UnifiedMapResponseHandler extends MapMetadataSource
{
  /**
   * Replaced with a new batch on every completed request, and null until the first reply is
   * parsed.
   */
  MessageBatch unifiedMapData;

  UnifiedMapResponseHandler(TimestampedRequest paramTimestampedRequest, RequestStatusListener paramRequestStatusListener)
  {
    super(paramTimestampedRequest, paramRequestStatusListener);
  }

  /**
   * Used only for debug logging. It returns quietly when there is no request or no entry list. A
   * country is logged only when exactly one entry was requested.
   */
  private void logScreenParams()
  {
    if ((this.request == null) || (this.request.getEntries() == null))
      return;
    Vector localVector1 = this.request.getEntries();
    ConfigLog.writeMetadataSourceRequest(this.request.getName(), localVector1.size(), this.request.getMinZoom(), this.request.getMaxZoom(), this.request.getDefaultZoom());
    if (localVector1.size() == 1)
    {
      WantedContent localWantedContent = (WantedContent)localVector1.elementAt(0);
      ConfigLog.writeWantedContent((byte)1, (byte)50, localWantedContent.getCountry());
    }
  }

  public MessageBatch getUnifiedMapData()
  {
    return this.unifiedMapData;
  }

  /**
   * Reads unifiedMapData without a null check, so it may only run after a reply has been parsed.
   */
  protected void logUnifiedMaps()
  {
    Enumeration localEnumeration = this.unifiedMapData.getEntries().elements();
    while (localEnumeration.hasMoreElements())
    {
      PlaceRecord2 localPlaceRecord2 = (PlaceRecord2)localEnumeration.nextElement();
      ConfigLog.writeMetadataSourceResponse("Unified Map", localPlaceRecord2.getPrimaryId(), ConfigLog.projectionCode(localPlaceRecord2.getTertiaryId()), 1);
      ConfigLog.writeUmMetadataSourceTemplate(localPlaceRecord2.getKind().getType(), localPlaceRecord2.getKind().getLabel(), localPlaceRecord2.getKind().getName(),
          localPlaceRecord2.getKind().getMinY(), localPlaceRecord2.getKind().getRows(), localPlaceRecord2.getKind().getMaxX(), localPlaceRecord2.getKind().getCols(),
          localPlaceRecord2.getKind().getMaxZoom(), localPlaceRecord2.getKind().getTileWidth(), localPlaceRecord2.getKind().getMinX(), localPlaceRecord2.getKind().getMinZoom());
    }
  }

  @Override
  public void populateQuery(TpsElement paramTpsQuery)
  {
    // An empty or missing entry list is rejected up front, because element 0 is read below.
    if ((this.request.getEntries() == null) || (this.request.getEntries().size() == 0))
      throw new IllegalArgumentException();
    com.jalnetec.tps.attrio.AttrLongs.setLong(paramTpsQuery, "ts", ((TimestampedRequest)this.request).getTimestamp());
    com.jalnetec.tps.attrio.AttrStrings.setString(paramTpsQuery, "language", this.request.getName());
    TypedAttrReader.setInt(paramTpsQuery, "screen-width", this.request.getMinZoom());
    TypedAttrReader.setInt(paramTpsQuery, "screen-height", this.request.getMaxZoom());
    TypedAttrReader.setInt(paramTpsQuery, "screen-resolution", this.request.getDefaultZoom());
    // the constructor attaches the empty element to the query
    new TpsQuery("want-unified-maps", paramTpsQuery);
    // Only the first wanted entry is sent. Any further entries in the list are not used.
    WantedContent localWantedContent = (WantedContent)this.request.getEntries().elementAt(0);
    TpsQuery localTpsQuery2 = new TpsQuery("wanted-content", paramTpsQuery);
    com.jalnetec.tps.attrio.AttrStrings.setString(localTpsQuery2, "country", localWantedContent.getCountry());
    com.jalnetec.tps.attrio.AttrStrings.setString(localTpsQuery2, "dataset-id", "");
    com.jalnetec.tps.attrio.AttrStrings.setString(localTpsQuery2, "type", "unified binary model");
    if (DebugConfig.networkEnabled)
      logScreenParams();
  }

  @Override
  public void onRequestCompleted(LocationRequestCallback paramLocationRequestCallback, TpsNode paramTpsNode)
  {
    // A fresh batch each time, so entries from an earlier reply never mix into this one.
    this.unifiedMapData = new MessageBatch();
    long l = com.jalnetec.tps.attrio.AttrLongs.getLong(paramTpsNode, "ts");
    this.unifiedMapData.setTimestamp(l);
    Enumeration localEnumeration1 = paramTpsNode.findChild("content-source");
    // A reply with no content-source children marks the batch invalid instead of leaving it empty
    // and valid.
    if ((localEnumeration1 != null) && (localEnumeration1.hasMoreElements()))
    {
      while ((localEnumeration1 != null) && (localEnumeration1.hasMoreElements()))
      {
        TpsNode localTpsNode2 = (TpsNode)localEnumeration1.nextElement();
        boolean bool = AttrChild.getBoolean(localTpsNode2, "internal-source");
        TpsNode localTpsNode3 = AttrChild.getChild(localTpsNode2, "url");
        // A source without a url child gets an empty primary id rather than null.
        String str1 = localTpsNode3 != null ? com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode3, "value") : "";
        String str2 = com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode2, "gen");
        String str3 = com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode2, "country");
        String str4 = com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode2, "projection");
        Enumeration localEnumeration2 = localTpsNode2.findChild("url-args-template");
        while ((localEnumeration2 != null) && (localEnumeration2.hasMoreElements()))
        {
          TpsNode localTpsNode4 = (TpsNode)localEnumeration2.nextElement();
          // The request type is the version checked against each format's range. It is also the
          // text substituted for $vfmt.
          int i = ((TimestampedRequest)this.request).getRequestType();
          Enumeration localEnumeration3 = localTpsNode4.findChild("format");
          // pick the first format whose version range covers the current version
          TpsNode localTpsNode5 = null;
          while ((localEnumeration3 != null) && (localEnumeration3.hasMoreElements()))
          {
            TpsNode localTpsNode6 = (TpsNode)localEnumeration3.nextElement();
            int k = (int)TypedAttrReader.getLong(localTpsNode6, "min-version");
            int m = (int)TypedAttrReader.getLong(localTpsNode6, "max-version");
            // Both bounds are inclusive. With min-version 3 and max-version 5, versions 3, 4 and 5
            // all match.
            if ((k <= i) && (i <= m))
            {
              localTpsNode5 = localTpsNode6;
              break;
            }
          }
          if (localTpsNode5 == null)
          {
            DebugLog3.logObjectBit43Level4("[UMMSR ] the current NBGM Version " + i + " is not supported.");
            // A template with no matching format is skipped, not treated as an error. The other
            // templates of the same source still produce entries.
            continue;
          }
          String str6 = com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode4, "type");
          TileLayerInfo localTileLayerInfo = TileLayerInfo.create(str6);
          String str7 = com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode5, "name");
          localTileLayerInfo.setFormat(str7);
          localTileLayerInfo.setType(str6);
          localTileLayerInfo.setAttribution(com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode4, "ds-gen-id"));
          // $fmt is replaced before $vfmt, which is harmless because "$vfmt" does not contain
          // "$fmt". With format "png" and version 4, "t/$fmt/$vfmt" becomes "t/png/4".
          String str8 = StringUtils2.replaceAll2(StringUtils2.replaceAll2(com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode4, "template"), "$fmt", str7), "$vfmt", "" + i);
          localTileLayerInfo.setLabel(str8);
          String str9 = StringUtils2.replaceAll2(StringUtils2.replaceAll2(com.jalnetec.tps.attrio.AttrStrings.getString(localTpsNode4, "tile-store-template"), "$fmt", str7), "$vfmt", "" + i);
          localTileLayerInfo.setName(str9);
          localTileLayerInfo.setName(str9);
          localTileLayerInfo.setMinZoom((int)TypedAttrReader.getLong(localTpsNode4, "tile-size"));
          localTileLayerInfo.setTileWidth((int)TypedAttrReader.getLong(localTpsNode4, "min-zoom"));
          localTileLayerInfo.setMaxZoom((int)TypedAttrReader.getLong(localTpsNode4, "max-zoom"));
          localTileLayerInfo.setMinX((int)TypedAttrReader.getLong(localTpsNode4, "ref-tile-grid-level"));
          localTileLayerInfo.setCols((int)TypedAttrReader.getLong(localTpsNode4, "lam-index"));
          localTileLayerInfo.setMinY((int)TypedAttrReader.getLong(localTpsNode4, "base-draw-order"));
          localTileLayerInfo.setMaxX((int)TypedAttrReader.getLong(localTpsNode4, "label-draw-order"));
          localTileLayerInfo.setRows((int)TypedAttrReader.getLong(localTpsNode4, "download-priority"));
          // Every pair under every characteristics child is added to the layer as a parameter.
          Enumeration localEnumeration4 = localTpsNode4.findChild("characteristics");
          while ((localEnumeration4 != null) && (localEnumeration4.hasMoreElements()))
          {
            TpsNode localTpsNode7 = (TpsNode)localEnumeration4.nextElement();
            Enumeration localEnumeration5 = localTpsNode7.findChild("pair");
            while ((localEnumeration5 != null) && (localEnumeration5.hasMoreElements()))
            {
              Pair localPair = DataXmlCodec.parsePair((TpsNode)localEnumeration5.nextElement());
              localTileLayerInfo.putParam(localPair.getKey(), localPair.getValue());
            }
          }
          // One record is made per usable template, so one source can yield several entries
          // sharing its url, gen, country and projection.
          PlaceRecord2 localPlaceRecord2 = new PlaceRecord2();
          localPlaceRecord2.setPrimaryId(str1);
          localPlaceRecord2.setCountry(str3);
          localPlaceRecord2.setSecondaryId(str2);
          localPlaceRecord2.setTertiaryId(str4);
          localPlaceRecord2.setEnabled(bool);
          localPlaceRecord2.setKind(localTileLayerInfo);
          this.unifiedMapData.addEntry(localPlaceRecord2);
        }
      }
      if (DebugConfig.networkEnabled)
        logUnifiedMaps();
    }
    else
    {
      this.unifiedMapData.setValid(false);
    }
    // The listener is notified in both cases, including when the batch was marked invalid.
    this.listener.onRequestCompleted(paramLocationRequestCallback, paramTpsNode);
  }
}
