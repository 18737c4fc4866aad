/*
 * Abstract NBRequest whose static create checks a listener and a context and returns a
 * LocationConnection for that listener; subclasses handle a RouteResult through execute.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBRequest;

public abstract class AbstractRequestFactory  implements NBRequest {
	protected AbstractRequestFactory(){}
	
	public static ListenerRequest create(SearchListener listener,NBContext context)
	{
	    if (listener == null)
	    {
	        throw new IllegalArgumentException("Listener cannot be null");
	    }
	    
	    // A null context and a context that reports itself invalid are rejected in the same way.
	    if (context == null || !context.isValid()){
	    	throw new IllegalArgumentException("Invalid Context");
	    }
	    return new LocationConnection(listener);
	}

	public abstract void execute(RouteResult routeResult) throws IllegalStateException;
}
