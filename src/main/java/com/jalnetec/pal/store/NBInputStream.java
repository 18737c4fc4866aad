package com.jalnetec.pal.store;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream of a stored file with a settable read position.
 */
public abstract class NBInputStream extends InputStream {

    public abstract long getPosition() throws IOException;

    public abstract void setPosition(long position) throws IOException;
}
