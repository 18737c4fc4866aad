/*
 * Holds one result. The primary and secondary form carries an id, a source place, a timestamp and
 * an ordered list of Pair values; the tertiary form carries only the id. A parent envelope can be
 * attached afterwards.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place2;

import java.util.Vector;

public class ResultEntry {
    public static final byte TYPE_PRIMARY = 1;
    public static final byte TYPE_SECONDARY = 2;
    public static final byte TYPE_TERTIARY = 3;
    private String itemId;
    private long timestamp;
    private byte kind;
    private Place2 source;
    private MessageEnvelope parent;
    private Vector  pairs;

    public ResultEntry(Place2 source, String itemId, long timestamp,
            boolean primary) {
        this.source = source;
        this.itemId = itemId;
        this.timestamp = timestamp;
        this.kind = (primary ? TYPE_PRIMARY : TYPE_SECONDARY);
        pairs = new Vector();
    }

    /**
     * No pairs vector is created here, so the pair methods work only on entries built with the
     * four-argument constructor.
     */
    public ResultEntry(String itemId) {
        this.itemId = itemId;
        this.kind = TYPE_TERTIARY;
    }

    public void setParent(MessageEnvelope parent) {
        this.parent = parent;
    }

    /**
     * The index must be from 0 to getPairCount minus one, or Vector.elementAt throws.
     */
    public Pair getPair(int i) { 
        return (Pair) pairs.elementAt(i);
    }

    public void addPair(Pair pair) {
        pairs.add(pair);
    }

    public String getId() {
        return this.itemId;
    }

    public Place2 getSource() {
        return this.source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte getKind() {
        return kind;
    }

    public MessageEnvelope getParent() {
        return parent;
    }

    public int getPairCount() {
        return pairs.size();
    }
}
