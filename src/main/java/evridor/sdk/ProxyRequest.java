/*
 * HTTP sender whose two-argument constructor sets useProxyAsRedirectUrl to false; both
 * constructors pass everything to AbstractHttpSender.
 */
package evridor.sdk;

public class ProxyRequest extends AbstractHttpSender {
	public ProxyRequest(PlatformServices platformServices,
			ResourceSource resourceSource) 
	{
		this(platformServices, resourceSource, false);
	}
	
	public ProxyRequest(PlatformServices platformServices,
			ResourceSource resourceSource, boolean useProxyAsRedirectUrl) 
	{
		super(platformServices, resourceSource, useProxyAsRedirectUrl);
	}
}
