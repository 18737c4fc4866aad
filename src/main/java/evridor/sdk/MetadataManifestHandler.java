/*
 * Carries a metadata-manifest request built from a request list and passes its outcome to a status
 * listener. populateQuery adds one wanted-content child for each requested item. On completion the
 * response is parsed into a Manifest keyed by dataset id and then passed to the listener. If
 * parsing throws, the listener receives an error with code 66 instead of the completion. Cancel,
 * progress, error and timeout callbacks go to the superclass first and then to the listener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsQuery;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetadataManifestHandler
  extends AbstractRequest
{
  private Manifest datasets;
  private RequestList requests;
  private RequestStatusListener listener;
  
  MetadataManifestHandler(RequestList requests, RequestStatusListener listener)
  {
    this.requests = requests;
    this.listener = listener;
  }
  
  /**
   * Replaces any earlier manifest. A dataset is kept only if it has a dataset id, its type equals
   * city models ignoring case ("City Models" matches), and it has at least one content-details
   * child. Each detail gets its file id, trimmed version, size and box corners. The listener hears
   * of completion only after the whole response has been parsed.
   */
  private void parseDatasets(LocationRequestCallback callback, TpsNode response)
  {
    this.datasets = new Manifest();
    

    Enumeration e = response.findChild("dataset");
    // A null enumeration leaves the manifest empty, but the listener is still notified.
    if (e != null) {
      TpsNode t = null;
      while (e.hasMoreElements())
      {
        TpsNode d = (TpsNode)e.nextElement();
        
        Manifest.ManifestEntry item = new Manifest.ManifestEntry();
        
        String dsid = AttrStrings.getAttr(d, "dataset-id");
        String type = AttrStrings.getAttr(d, "type");
        

        item.setDatasetId(dsid);
        if ((dsid != null) && ("city models".equalsIgnoreCase(type)))
        {
          item.setType((byte)0);
          Enumeration eff = d.findChild("content-details");
          if (eff != null)
          {
            Manifest.ContentDetail detail = null;
            while (eff.hasMoreElements())
            {
              t = (TpsNode)eff.nextElement();
              
              detail = new Manifest.ContentDetail();
              item.addDetail(detail);
              

              String id = AttrStrings.getRequiredAttr(t, "file-id");
              String version = AttrStrings.getRequiredAttr(t, "version").trim();
              // The long size is cast to int, so values above Integer.MAX_VALUE wrap.
              int size = (int)TypedAttrReader.getLong(t, "size");
              
              detail.setId(id);
              detail.setVersion(version);
              detail.setSize(size);
              
              TpsNode box = AttrChild.getChild(t, "box");
              if (box != null)
              {
                Enumeration points = box.findChild("point");
                if (points != null)
                {
                  // Only the first two points of the box are used as its corners.
                  int i = 0;
                  while (points.hasMoreElements())
                  {
                    TpsNode p = (TpsNode)points.nextElement();
                    
                    if (i == 0) {
                      detail.setPoint1(LongAttrReader.getDouble(p, "lat"), LongAttrReader.getDouble(p, "lon"));
                    } else if (i == 1) {
                      detail.setPoint2(LongAttrReader.getDouble(p, "lat"), LongAttrReader.getDouble(p, "lon"));
                    }
                    i++;
                  }
                }
              }
            }
            // detail is non-null only if the loop ran at least once, so an entry whose
            // content-details enumeration is empty is not stored.
            if (detail != null) {
              this.datasets.putEntry(dsid, item);
            }
          }
        }
      }
    }
    if (LogFlags.networkEnabled) {
      reportDatasets();
    }
    this.listener.onRequestCompleted(callback, response);
  }
  
  /**
   * Logs the request count and calls sendRequest((byte)2) on each non-null item; populateQuery
   * calls it only when network logging is on.
   */
  private void notifyRequests()
  {
    if (this.requests != null)
    {
      Vector contents = this.requests.getItems();
      if (contents != null)
      {
        ConfigLog.writeManifestRequest(contents.size());
        Enumeration items = contents.elements();
        while (items.hasMoreElements())
        {
          WantedContent each = (WantedContent)items.nextElement();
          if (each != null) {
            each.sendRequest((byte)2);
          }
        }
      }
    }
  }
  
  /**
   * For each stored entry with details, logs the dataset id, detail count, and the ids and corners
   * of the first and last details. With error logging on, it also logs each detail's id, version
   * and corners.
   */
  private void reportDatasets()
  {
    if (this.datasets != null)
    {
      Hashtable entries = this.datasets.getEntries();
      if (entries != null)
      {
        Enumeration keys = entries.keys();
        while (keys.hasMoreElements())
        {
          String key = (String)keys.nextElement();
          Manifest.ManifestEntry entry = (Manifest.ManifestEntry)entries.get(key);
          if ((key != null) && (entry != null))
          {
            Vector details = entry.getDetails();
            if ((details != null) && (details.size() != 0))
            {
              Manifest.ContentDetail first = (Manifest.ContentDetail)details.firstElement();
              Manifest.ContentDetail last = (Manifest.ContentDetail)details.lastElement();
              if ((first != null) && (last != null))
              {
                ConfigLog.writeManifestResponse(key, details.size(), first.getId(), first.getPoint1X(), first.getPoint1Y(), 
                  first.getPoint2X(), first.getPoint2Y(), last.getId(), last.getPoint1X(), last.getPoint1Y(), 
                  last.getPoint2X(), last.getPoint2Y());
                if (LogFlags.errorEnabled)
                {
                  Enumeration values = entry.getDetails().elements();
                  while (values.hasMoreElements())
                  {
                    Manifest.ContentDetail detail = (Manifest.ContentDetail)values.nextElement();
                    if (detail != null) {
                      ConfigLog.writeManifestResponseContent(detail.getId(), detail.getVersion(), detail.getPoint1X(), detail.getPoint1Y(), detail.getPoint2X(), 
                        detail.getPoint2Y());
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  @Override
  public void populateQuery(TpsElement q)
  {
    // An empty list throws IllegalArgumentException; a list of two items gives q two
    // wanted-content children, each with country, dataset id and type name.
    Vector contents = this.requests.getItems();
    int length = contents.size();
    if (length < 1) {
      throw new IllegalArgumentException("Must have at least one");
    }
    for (int i = 0; i < length; i++)
    {
      WantedContent wc = (WantedContent)contents.elementAt(i);
      TpsQuery cq = new TpsQuery("wanted-content", q);
      AttrStrings.putAttr(cq, "country", wc.getCountry());
      AttrStrings.putAttr(cq, "dataset-id", wc.getName());
      AttrStrings.putAttr(cq, "type", WantedContent.toName(wc.getDataType()));
    }
    if (LogFlags.networkEnabled) {
      notifyRequests();
    }
  }
  
  @Override
  public void onRequestCancelled(LocationRequestCallback callback)
  {
    super.onRequestCancelled(callback);
    this.listener.onRequestCancelled(callback);
  }
  
  @Override
  public void onRequestProgress(LocationRequestCallback callback, int bytesDownloaded)
  {
    super.onRequestProgress(callback, bytesDownloaded);
    this.listener.onRequestProgress(callback, bytesDownloaded);
  }
  
  @Override
  public void onRequestError(LocationRequestCallback callback, NBException exception)
  {
    super.onRequestError(callback, exception);
    this.listener.onRequestError(callback, exception);
  }
  
  @Override
  public void onRequestCompleted(LocationRequestCallback callback, TpsNode response)
  {
    // Any exception from parsing, including one thrown by the listener's completion call, becomes
    // code 66 and is sent through onRequestError.
    try
    {
      parseDatasets(callback, response);
    }
    catch (Exception ex)
    {
      NBException e = new NBException(66, ex);
      onRequestError(callback, e);
    }
  }
  
  @Override
  public void onRequestTimedOut(LocationRequestCallback callback)
  {
    super.onRequestTimedOut(callback);
    this.listener.onRequestTimedOut(callback);
  }
  
  @Override
  protected String getType()
  {
    return "metadata-manifest";
  }
  
  /**
   * Null until a response has been parsed.
   */
  Manifest getDatasets()
  {
    return this.datasets;
  }
}
