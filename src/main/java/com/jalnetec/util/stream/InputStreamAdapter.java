/*
 * Presents a java.io.InputStream, or a byte array through ByteArrayInputStream, as a ByteStream,
 * mapping end of stream and I/O failures to the stream exceptions.
 */
package com.jalnetec.util.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamAdapter extends ByteStream {
    private InputStream stream;

    public InputStreamAdapter(InputStream s) {
        stream = s;
    }

    public InputStreamAdapter(byte[] b) {
        this(new ByteArrayInputStream(b));
    }

    public boolean isAtEnd() {
        boolean rvalue = false;
        try {
            // Any IOException is swallowed and reported as not at end.
            if (stream.available() <= 0) {
                rvalue = true;
            }
        } catch (IOException e) {}
        return rvalue;
    }
    
    public void close() {
        try {
            if (stream != null) {
                stream.close();
                // Nulling the field makes a second close do nothing.
                stream = null;
            }
        } catch (IOException e) {}
    }

    protected int readChunk(byte[] dest, int start, int length) throws StreamException {
        try {
            int bytesRead = stream.read(dest, start, length);
            
            // The InputStream end marker -1 becomes StreamEOFException instead of a count.
            if (bytesRead == -1)
            	throw new StreamEOFException();
            
            return bytesRead; 
                
        } catch (IOException ioe) {
            throw new StreamIOException(ioe);
        }
    }
}
