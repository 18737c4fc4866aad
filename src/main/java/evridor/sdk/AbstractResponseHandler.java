/*
 * Handlers get results through handle; the inherited metadata callback always throws
 * IllegalStateException.
 */
package evridor.sdk;

public abstract class AbstractResponseHandler implements MetadataCallback
{

	@Override
	public void onMetadataReceived(MetadataManager mgr, MetadataRequest3 request)
	{
		throw new IllegalStateException();
	}

	public abstract void handle(MessageBatch query, MetadataRequest3 request);

}
