/*
 * Holds an optional name and an ordered list of pairs, and round-trips both through a data stream:
 * a name presence flag, a pair count, then each pair in Pair's own format.
 */
package com.jalnetec.nb.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A named set of pairs: a place note or an external application's content.
 */
public class PairSet {
    private String name;
    private Vector pairs = new Vector(1);

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void addPair(Pair pair) { pairs.addElement(pair); }

    public int getPairCount() { return pairs.size(); }

    public Pair getPair(int index) { return (Pair) pairs.elementAt(index); }

    public static PairSet read(DataInputStream in) throws IOException {
        PairSet set = new PairSet();
        set.name = in.readBoolean() ? in.readUTF() : null;
        // A count of zero or below yields an empty set; pairs are added in the order they were
        // written.
        for (int n = in.readInt(); n > 0; n--) {
            set.addPair(Pair.read(in));
        }
        return set;
    }

    public void serialize(DataOutputStream out) throws IOException {
        out.writeBoolean(name != null);
        if (name != null) out.writeUTF(name);
        // The count goes before the pairs so read knows how many Pair records follow.
        out.writeInt(pairs.size());
        for (int i = 0; i < pairs.size(); i++) {
            getPair(i).serialize(out);
        }
    }
}
