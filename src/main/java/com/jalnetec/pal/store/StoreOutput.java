package com.jalnetec.pal.store;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream of a stored file with a settable write position.
 */
public abstract class StoreOutput extends OutputStream {

    public abstract long getPosition() throws IOException;

    public abstract void setPosition(long position) throws IOException;
}
