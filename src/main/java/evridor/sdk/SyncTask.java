/*
 * Builds one "sync-places" request from an array of SyncRecord and turns its reply into
 * AuthSession records for the waiting SyncRequest2. populateQuery writes one db-query element per
 * record, with one entry element per sync entry, using writeEntry. onRequestCompleted walks each
 * db-reply and decodes its entries with readEntry. It builds a session, registers the id mappings,
 * adds the entries and passes all sessions to request.onSyncData at once. Cancel, error and
 * time-out are first handled by AbstractRequest, then reported to the SyncListener2 together with
 * the SyncRequest2.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The "sync-places" query: for each place list its name, generation, id and changed or deleted
 * entries (entry: id, kind, timestamp, the place as its serialized bytes, pairs). The reply holds
 * each list's snapshot (sync-places-db-reply: name, generation, db-id, complete; id-map local-id
 * server-id; entries), handed to the SyncRequest2 as AuthSession records.
 */
class SyncTask extends AbstractRequest {
    /**
     * Query elements follow this array's order. An empty array sends a query with no db elements.
     */
    private SyncRecord[] items;
    private SyncListener2 listener;
    private SyncRequest2 request;

    SyncTask(SyncRecord[] items, SyncListener2 listener, SyncRequest2 request) {
        this.items = items;
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String getType() {
        return "sync-places";
    }

    @Override
    protected void populateQuery(TpsElement query) {
        for (int i = 0; i < items.length; i++) {
            TpsElement db = new TpsElement("sync-places-db-query", query);
            AttrStrings.setString(db, "name", items[i].getName());
            TypedAttrReader.setLong(db, "generation", items[i].getGeneration());
            TypedAttrReader.setLong(db, "db-id", items[i].getId());
            for (int j = 0; j < items[i].getSyncCount(); j++) {
                writeEntry(new TpsElement("entry", db), items[i].getSyncEntryAt(j));
            }
        }
    }

    private static void writeEntry(TpsElement e, ResultEntry entry) {
        AttrStrings.setString(e, "id", entry.getId());
        TypedAttrReader.setLong(e, "kind", entry.getKind());
        TypedAttrReader.setLong(e, "timestamp", entry.getTimestamp());
        // An entry without a source carries only id, kind and timestamp. Its pairs are not
        // written, because the method returns before the pair loop.
        if (entry.getSource() == null) return;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            entry.getSource().serialize(new DataOutputStream(bos));
            e.setAttr("place", bos.toByteArray());
        } catch (IOException ex) {
            // a place that cannot be written goes without its data
        }
        // Pairs are still written when serializing the place failed, so the entry goes out with
        // pairs but no place attribute.
        for (int i = 0; i < entry.getPairCount(); i++) {
            TpsElement p = new TpsElement("pair", e);
            AttrStrings.setString(p, "key", entry.getPair(i).getKey());
            AttrStrings.setString(p, "value", entry.getPair(i).getValue());
        }
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback source, TpsNode result) {
        // Sessions keep the order of the db-reply children. A reply with none still calls
        // onSyncData, with an empty array.
        Vector sessions = new Vector();
        for (Enumeration e = result.findChild("sync-places-db-reply"); e.hasMoreElements();) {
            TpsNode db = (TpsNode) e.nextElement();
            Vector entries = new Vector();
            for (Enumeration en = db.findChild("entry"); en.hasMoreElements();) {
                entries.addElement(readEntry((TpsNode) en.nextElement()));
            }
            AuthSession s = new AuthSession(AttrStrings.getString(db, "name"), TypedAttrReader.getLong(db, "generation"),
                    TypedAttrReader.getLong(db, "db-id"), entries.size());
            // The first flag is true only if this db-reply held at least one entry. For the
            // complete flag, any nonzero value counts as true: complete=0 gives false, complete=1
            // or 7 gives true.
            s.configure(entries.size() > 0, TypedAttrReader.getLong(db, "complete") != 0, 0);
            // All id mappings are registered on the session before any entry is added to it.
            for (Enumeration en = db.findChild("id-map"); en.hasMoreElements();) {
                TpsNode m = (TpsNode) en.nextElement();
                s.registerClientId(AttrStrings.getString(m, "local-id"), AttrStrings.getString(m, "server-id"));
            }
            for (int i = 0; i < entries.size(); i++) {
                s.addSyncEntry((ResultEntry) entries.elementAt(i));
            }
            sessions.addElement(s);
        }
        AuthSession[] out = new AuthSession[sessions.size()];
        sessions.copyInto(out);
        request.onSyncData(out);
    }

    /** Kind 1 (added) and 2 (changed) carry the place; any other kind is a deletion by id. */
    private static ResultEntry readEntry(TpsNode n) {
        String id = AttrStrings.getString(n, "id");
        long kind = TypedAttrReader.getLong(n, "kind");
        // An added or changed entry that lacks its place attribute is also read back as an id-only
        // entry, the same as a deletion.
        if ((kind != ResultEntry.TYPE_PRIMARY && kind != ResultEntry.TYPE_SECONDARY) || !n.hasAttr("place")) {
            return new ResultEntry(id);
        }
        Place2 place = new Place2();
        try {
            place.deserialize(new DataInputStream(new ByteArrayInputStream(n.getAttr("place"))));
        } catch (IOException ex) {
            // A place that cannot be decoded turns into an id-only entry, and any pair children of
            // that entry are dropped.
            return new ResultEntry(id);
        }
        // The final flag is true for TYPE_PRIMARY and false for TYPE_SECONDARY. Other kinds
        // returned earlier.
        ResultEntry entry = new ResultEntry(place, id, TypedAttrReader.getLong(n, "timestamp"), kind == ResultEntry.TYPE_PRIMARY);
        for (Enumeration e = n.findChild("pair"); e.hasMoreElements();) {
            TpsNode p = (TpsNode) e.nextElement();
            entry.addPair(new Pair(AttrStrings.getString(p, "key"), AttrStrings.getString(p, "value")));
        }
        return entry;
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback source) {
        // The base class handles the event first. The listener then receives the SyncRequest2, not
        // the callback source, and must be non-null.
        super.onRequestCancelled(source);
        listener.onRequestCancelled(request);
    }

    @Override
    public void onRequestError(LocationRequestCallback source, NBException exception) {
        super.onRequestError(source, exception);
        listener.onRequestError(exception, request);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback source) {
        super.onRequestTimedOut(source);
        listener.onRequestTimedOut(request);
    }
}
