/*
 * Immutable tile coordinate (x, y, zoom) with value equality and a fixed binary form, so it can
 * key hash tables and be written out and read back.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TileIndex {
    private final int x;

    private final int y;

    private final int zoom;

    public TileIndex(final int x, final int y, final int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    /**
     * Reads three ints in the same order writeTo writes them; a stream that ends early raises an
     * IOException.
     */
    public TileIndex(DataInputStream in) throws IOException {
        this.x = in.readInt();
        this.y = in.readInt();
        this.zoom = in.readInt();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        // Twelve bytes in all, each int big-endian as DataOutputStream writes it.
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(zoom);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        // Exact class comparison means a subclass instance never equals a plain TileIndex.
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        TileIndex other = (TileIndex) obj;
        if (y != other.y) {
            return false;
        }
        
        if (zoom != other.zoom) {
            return false;
        }
        
        if (x != other.x) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For x=1, y=2, zoom=3: 31+2=33, 33*31+3=1026, 1026*31+1=31807; it uses the same three
        // fields as equals, so equal indexes hash alike.
        result = prime * result + y;
        result = prime * result + zoom;
        result = prime * result + x;
        return result;
    }


}
