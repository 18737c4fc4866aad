/*
 * Builds a delegate by turning the source into an InputStream and back into a ByteStream, passing
 * it through the session's wrapStream only when transport info is enabled.
 */
package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.InputStream;

import evridor.sdk.NavContext;

public class WrappedStream extends DelegatingStream {
    public WrappedStream(ByteStream source) throws IOException {
        super(wrapSource(source));
    }
    
    private static ByteStream wrapSource(ByteStream source) throws IOException
    {
    	if (NavContext.getInstance().getTransportInfo().isEnabled())
    	{
    		StreamAdapter sa = new StreamAdapter(source);
    		InputStream in = NavContext.getInstance().getSession().wrapStream(sa, false);
    		return new InputStreamAdapter(in);
    	} else {
    		// Makes the same round trip without wrapping, which keeps end-of-stream handling
    		// identical.
    		StreamAdapter sa = new StreamAdapter(source);
    		return new InputStreamAdapter(sa);    		
    	}
    }
}
