/*
 * Sends one datastore request that stores blobs with an expiry time, or retrieves or deletes them
 * by id, and hands the outcome to a listener together with the shared session. The constructor
 * that is used fixes the action. populateQuery writes one data-elem child per blob or id, then the
 * action name and expiry. The cancel, error, timeout and reply handlers pass the session to the
 * listener and then clear it. The progress handler leaves the session intact.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsQuery;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.IntAttrWriter;
import com.jalnetec.tps.attrio.LongAttrReader;

import java.util.Enumeration;

public class DataStoreRequest2 extends AbstractRequest {
    private byte action = 0;
    private DataStoreRequest session;
    private RouteEventListener listener;

    static private final byte ACTION_RETRIEVE = 2;
    static private final byte ACTION_STORE = 1;  
    static private final byte ACTION_DELETE = 3;  
    
    //Request Params
    BlobItem[] elements;
    String[] ids;
    long expireTimeMin;
    
    DataStoreRequest2(BlobItem[] elements,long expireTimeMin, DataStoreRequest session, RouteEventListener listener) {
        this.elements = elements;
        this.expireTimeMin = expireTimeMin;
        this.action = ACTION_STORE;
        this.session = session;
        this.listener = listener;
    }
    
    /**
     * A true flag selects retrieve and false selects delete. In both cases elements stays null, so
     * the element count and ids come from the ids array.
     */
    DataStoreRequest2(String[] ids, DataStoreRequest session, RouteEventListener listener, boolean getDelte) {
        this.ids = ids;
        if(getDelte)
            this.action = ACTION_RETRIEVE;
        else 
            this.action = ACTION_DELETE;
        this.session = session;
        this.listener = listener;
    }

	@Override
	protected String getType() {
		return "datastore";
	}

    private void writeElements(TpsElement query) { 
        // For store the count comes from the blobs. Retrieve and delete use the ids, so two ids
        // produce two data-elem children carrying only an id.
        int size = (this.action == ACTION_STORE)?
                elements.length:ids.length;
        for(int i=0; i<size; i++) {
            TpsQuery elem = new TpsQuery("data-elem", query);
            if(this.action == ACTION_STORE) {
                elem.setAttr("data", elements[i].getData());
                // The size attribute is the blob's byte length, so a 16-byte blob is sent with
                // size 16.
                IntAttrWriter.setInt(elem, "size", elements[i].getData().length);
            } else {
                AttrStrings.setString(elem, "id", ids[i]);
            }
        }
    }
    
    @Override
    public void populateQuery(TpsElement query) {
    	writeElements(query);
        switch(this.action) {
            case ACTION_STORE:
                AttrStrings.setString(query, "saved-data-action", "store");
                LongAttrReader.setLong(query, "expire-time-min", this.expireTimeMin);
                break;
            case ACTION_DELETE:
                AttrStrings.setString(query, "saved-data-action", "delete");
                // Retrieve and delete send an expiry of 0. Only store sends the caller's
                // expireTimeMin.
                LongAttrReader.setLong(query, "expire-time-min", 0L);
                break;
            case ACTION_RETRIEVE:
                AttrStrings.setString(query, "saved-data-action", "retrieve");
                LongAttrReader.setLong(query, "expire-time-min", 0L);
                break;
        }
      
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback request) {
        if (listener != null)
            listener.onRequestCancelled(session);
        // The listener receives the session before it is cleared. The superclass is notified last.
        session.clear();
        super.onRequestCancelled(request);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int state) {
        if (listener != null)
            listener.onRequestProgress(state,session);
        super.onRequestProgress(request, state);
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException status) {
        if (listener != null)
            listener.onRequestError(status, session);
        session.clear();
        super.onRequestError(request, status);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback netRequest, TpsNode reply) {
        Enumeration elems;
        try {
            // A completion code of 1 marks failure. It is reported as NBException 70 for store and
            // 71 for delete or retrieve, and no data-elem is read.
            int completionCode = (int) LongAttrReader.getLong(reply, "completion-code");
            if(completionCode == 1) {
                if (listener != null)
                    listener.onRequestError(
                            new NBException((this.action == ACTION_STORE)? 70 : 71),
                            session);
                session.clear();
            } else {
	            elems = reply.findChild("data-elem");
	            if(this.action == ACTION_RETRIEVE) 
	                elements = new BlobItem[this.ids.length];
	            TpsNode reply_elem;
	            int i=0;
	            while(elems.hasMoreElements()) {
	                reply_elem = (TpsNode)elems.nextElement();
	                if(this.action == ACTION_STORE)
	                    elements[i].setId(AttrStrings.getString(reply_elem, "id"));
	                else if(this.action == ACTION_RETRIEVE) {
	                    byte[] data = reply_elem.getAttr("data");
	                    elements[i] = new BlobItem(data);
	                }
	                i++;
	            }
	            if(this.action == ACTION_STORE) {
	                if (listener != null)
	                    listener.onDataStored(new NamedItemHolder(elements), session);
	            } else if(this.action == ACTION_RETRIEVE) {
	                if (listener != null)
	                    listener.onDataRetrieved(new NamedItemHolder(elements), session);
	            } else {
	            	if (listener != null)
	            	    listener.onDataDeleted(new NamedItemHolder(ids), session);
	            }
	            // The session is cleared before onRequestComplete, after the data, deletion or
	            // storage callback has run.
	            session.clear();
	            if (listener != null)
	                listener.onRequestComplete(session);
            }
        } catch(Exception ex) {
            // Any exception while reading the reply is logged and reported as InternalError, and
            // the session is cleared. Unlike the other terminal handlers, this path does not call
            // the superclass.
            DataStoreRequest.debug.logDebug("Exception while processing datastore reply " + ex.getMessage());
            if (listener != null)
                listener.onRequestError(NBException.InternalError, session);
            session.clear();
        }
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request) {
        if (listener != null)
            listener.onRequestTimedOut(session);
        session.clear();
        super.onRequestTimedOut(request);
    }
}
