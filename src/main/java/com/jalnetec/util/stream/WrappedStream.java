package com.jalnetec.util.stream;

import java.io.InputStream;

import evridor.sdk.NavContext;

public class WrappedStream extends DelegatingStream {
    public WrappedStream(ByteStream source) {
        super(wrapSource(source));
    }
    
    private static ByteStream wrapSource(ByteStream source)
    {
    	if (NavContext.getInstance().getTransportInfo().isCompressionEnabled())
    	{
    		StreamAdapter sa = new StreamAdapter(source);
    		InputStream in = NavContext.getInstance().getSession().wrapStream(sa, false);
    		return new InputStreamAdapter(in);
    	} else {
    		StreamAdapter sa = new StreamAdapter(source);
    		return new InputStreamAdapter(sa);    		
    	}
    }
}
