/*
 * Builds a unified-map metadata query from a TimestampedRequest and parses the reply into a
 * MessageBatch of PlaceRecord2 entries. populateQuery writes the timestamp, language, screen
 * values and one wanted-content element for the first requested entry. onRequestCompleted then
 * walks each content-source and each of its url-args-template children. For each template it picks
 * a format matching the request's version and builds one record. The batch is replaced on every
 * reply and the listener is notified afterwards; with network debugging on, both steps also write
 * to ConfigLog.
 */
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

public class UnifiedMapResponseHandler extends MapMetadataSource
{
  /**
   * Null until onRequestCompleted first runs, then replaced with a new batch on each reply.
   */
  MessageBatch unifiedMapData;

  UnifiedMapResponseHandler(TimestampedRequest request, RequestStatusListener listener)
  {
    super(request, listener);
  }

  private void logScreenParams()
  {
    // Returns early when there is no request or entry list, so logging skips missing input.
    if ((this.request == null) || (this.request.getEntries() == null))
      return;
    Vector entries = this.request.getEntries();
    ConfigLog.writeMetadataSourceRequest(this.request.getName(), entries.size(), this.request.getMinZoom(), this.request.getMaxZoom(), this.request.getDefaultZoom());
    // Only a single-entry request also logs its wanted country.
    if (entries.size() == 1)
    {
      WantedContent wanted = (WantedContent)entries.elementAt(0);
      ConfigLog.writeWantedContent((byte)1, (byte)50, wanted.getCountry());
    }
  }

  public MessageBatch getUnifiedMapData()
  {
    return this.unifiedMapData;
  }

  protected void logUnifiedMaps()
  {
    // Dereferences unifiedMapData, so it may run only after onRequestCompleted has built the
    // batch, which is where it is called.
    Enumeration records = this.unifiedMapData.getEntries().elements();
    while (records.hasMoreElements())
    {
      PlaceRecord2 record = (PlaceRecord2)records.nextElement();
      // Each record is logged with its url as the source and its projection passed through
      // ConfigLog.projectionCode.
      ConfigLog.writeMetadataSourceResponse("Unified Map", record.getPrimaryId(), ConfigLog.projectionCode(record.getTertiaryId()), 1);
      ConfigLog.writeUmMetadataSourceTemplate(record.getKind().getType(), record.getKind().getLabel(), record.getKind().getName(),
          record.getKind().getMinY(), record.getKind().getRows(), record.getKind().getMaxX(), record.getKind().getCols(),
          record.getKind().getMaxZoom(), record.getKind().getTileWidth(), record.getKind().getMinX(), record.getKind().getMinZoom());
    }
  }

  @Override
  public void populateQuery(TpsElement query)
  {
    // A missing or empty entry list throws IllegalArgumentException before anything is written,
    // since the wanted-content step below reads element 0.
    if ((this.request.getEntries() == null) || (this.request.getEntries().size() == 0))
      throw new IllegalArgumentException();
    // The timestamp is sent as ts; onRequestCompleted reads ts back from the reply into the batch.
    com.jalnetec.tps.attrio.AttrLongs.setLong(query, "ts", ((TimestampedRequest)this.request).getTimestamp());
    com.jalnetec.tps.attrio.AttrStrings.setString(query, "language", this.request.getName());
    TypedAttrReader.setInt(query, "screen-width", this.request.getMinZoom());
    TypedAttrReader.setInt(query, "screen-height", this.request.getMaxZoom());
    TypedAttrReader.setInt(query, "screen-resolution", this.request.getDefaultZoom());
    // the constructor attaches the empty element to the query
    new TpsQuery("want-unified-maps", query);
    // Only the first entry is sent; a request listing three countries asks for the first country
    // only.
    WantedContent wanted = (WantedContent)this.request.getEntries().elementAt(0);
    TpsQuery wantedContent = new TpsQuery("wanted-content", query);
    com.jalnetec.tps.attrio.AttrStrings.setString(wantedContent, "country", wanted.getCountry());
    com.jalnetec.tps.attrio.AttrStrings.setString(wantedContent, "dataset-id", "");
    com.jalnetec.tps.attrio.AttrStrings.setString(wantedContent, "type", "unified binary model");
    // Logging runs after the query is fully built and only when DebugConfig.networkEnabled is set.
    if (DebugConfig.networkEnabled)
      logScreenParams();
  }

  @Override
  public void onRequestCompleted(LocationRequestCallback callback, TpsNode reply)
  {
    // The batch is created before checking for sources, so even a reply with no sources leaves a
    // non-null batch carrying the reply timestamp.
    this.unifiedMapData = new MessageBatch();
    long timestamp = com.jalnetec.tps.attrio.AttrLongs.getLong(reply, "ts");
    this.unifiedMapData.setTimestamp(timestamp);
    Enumeration sources = reply.findChild("content-source");
    if ((sources != null) && (sources.hasMoreElements()))
    {
      while ((sources != null) && (sources.hasMoreElements()))
      {
        TpsNode source = (TpsNode)sources.nextElement();
        boolean internal = AttrChild.getBoolean(source, "internal-source");
        TpsNode urlNode = AttrChild.getChild(source, "url");
        // A source without a url child gets an empty url string rather than null.
        String url = urlNode != null ? com.jalnetec.tps.attrio.AttrStrings.getString(urlNode, "value") : "";
        String gen = com.jalnetec.tps.attrio.AttrStrings.getString(source, "gen");
        String country = com.jalnetec.tps.attrio.AttrStrings.getString(source, "country");
        String projection = com.jalnetec.tps.attrio.AttrStrings.getString(source, "projection");
        Enumeration templates = source.findChild("url-args-template");
        while ((templates != null) && (templates.hasMoreElements()))
        {
          TpsNode template = (TpsNode)templates.nextElement();
          // The version to match is the request's getRequestType value.
          int version = ((TimestampedRequest)this.request).getRequestType();
          Enumeration formats = template.findChild("format");
          // pick the first format whose version range covers the current version
          TpsNode format = null;
          while ((formats != null) && (formats.hasMoreElements()))
          {
            TpsNode candidate = (TpsNode)formats.nextElement();
            int minVersion = (int)TypedAttrReader.getLong(candidate, "min-version");
            int maxVersion = (int)TypedAttrReader.getLong(candidate, "max-version");
            // Both bounds are inclusive: with min-version 2 and max-version 4, versions 2, 3 and 4
            // match and 5 does not. The bounds are read as longs and cast to int.
            if ((minVersion <= version) && (version <= maxVersion))
            {
              format = candidate;
              break;
            }
          }
          // A template with no matching format is logged and skipped, so it adds no record, while
          // the other templates of the same source are still processed.
          if (format == null)
          {
            DebugLog3.logObjectBit43Level4("[UMMSR ] the current NBGM Version " + version + " is not supported.");
            continue;
          }
          String type = com.jalnetec.tps.attrio.AttrStrings.getString(template, "type");
          TileLayerInfo layerInfo = TileLayerInfo.create(type);
          String formatName = com.jalnetec.tps.attrio.AttrStrings.getString(format, "name");
          layerInfo.setFormat(formatName);
          layerInfo.setType(type);
          layerInfo.setAttribution(com.jalnetec.tps.attrio.AttrStrings.getString(template, "ds-gen-id"));
          // The template text goes through StringUtils2.replaceAll2 twice, first for the $fmt
          // placeholder with the chosen format name, then for $vfmt with the version as text. The
          // tile-store template below gets the same treatment.
          String label = StringUtils2.replaceAll2(StringUtils2.replaceAll2(com.jalnetec.tps.attrio.AttrStrings.getString(template, "template"), "$fmt", formatName), "$vfmt", "" + version);
          layerInfo.setLabel(label);
          String storeTemplate = StringUtils2.replaceAll2(StringUtils2.replaceAll2(com.jalnetec.tps.attrio.AttrStrings.getString(template, "tile-store-template"), "$fmt", formatName), "$vfmt", "" + version);
          layerInfo.setName(storeTemplate);
          layerInfo.setName(storeTemplate);
          layerInfo.setMinZoom((int)TypedAttrReader.getLong(template, "tile-size"));
          layerInfo.setTileWidth((int)TypedAttrReader.getLong(template, "min-zoom"));
          layerInfo.setMaxZoom((int)TypedAttrReader.getLong(template, "max-zoom"));
          layerInfo.setMinX((int)TypedAttrReader.getLong(template, "ref-tile-grid-level"));
          layerInfo.setCols((int)TypedAttrReader.getLong(template, "lam-index"));
          layerInfo.setMinY((int)TypedAttrReader.getLong(template, "base-draw-order"));
          layerInfo.setMaxX((int)TypedAttrReader.getLong(template, "label-draw-order"));
          layerInfo.setRows((int)TypedAttrReader.getLong(template, "download-priority"));
          Enumeration characteristics = template.findChild("characteristics");
          // Pairs from every characteristics child reach putParam in document order.
          while ((characteristics != null) && (characteristics.hasMoreElements()))
          {
            TpsNode characteristic = (TpsNode)characteristics.nextElement();
            Enumeration pairs = characteristic.findChild("pair");
            while ((pairs != null) && (pairs.hasMoreElements()))
            {
              Pair pair = DataXmlCodec.parsePair((TpsNode)pairs.nextElement());
              layerInfo.putParam(pair.getKey(), pair.getValue());
            }
          }
          // One record is added per accepted template, so a source with two matching templates
          // adds two records sharing url, country, gen, projection and internal flag.
          PlaceRecord2 record = new PlaceRecord2();
          record.setPrimaryId(url);
          record.setCountry(country);
          record.setSecondaryId(gen);
          record.setTertiaryId(projection);
          record.setEnabled(internal);
          record.setKind(layerInfo);
          this.unifiedMapData.addEntry(record);
        }
      }
      // Logging runs once after all sources are parsed, and only when at least one content-source
      // was present.
      if (DebugConfig.networkEnabled)
        logUnifiedMaps();
    }
    else
    {
      // With no content-source children the batch stays empty and is marked invalid; the listener
      // is still notified below.
      this.unifiedMapData.setValid(false);
    }
    // The listener is notified in both branches after unifiedMapData is set, so it can read
    // getUnifiedMapData.
    this.listener.onRequestCompleted(callback, reply);
  }
}
