/*
 * Asks the server for the generation of each named places database and reports the results through
 * an AsyncRequest4; progress, cancel, error and timeout are also forwarded to a SyncListener2. The
 * base class builds and sends the query. populateQuery adds one entry per name, and
 * onRequestCompleted turns the reply into one PlacesDbStatus per name, in the order the names were
 * given. The error and timeout paths clear the request's in-progress state after notifying.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;

public class SyncPlacesDbStatusRequest extends AbstractRequest
{
	private SyncListener2 listener;

	private String[] placeNames;

	private AsyncRequest4 request;

	/**
	 * There is no explicit super call, so the base class uses NavContext's shared request channel.
	 */
	SyncPlacesDbStatusRequest(String[] placeNames, SyncListener2 listener, AsyncRequest4 listener2)
	{
		this.listener = listener;
		this.placeNames = placeNames;
		this.request = listener2;
	}

	@Override
	public void populateQuery(TpsElement query)
	{
		// Each name becomes its own child element of the query; an empty array sends a query with
		// no entries.
		for (int i = 0; i < placeNames.length; i++)
			AttrStrings.addString(new TpsElement("sync-places-db-status-query", query), "name",
					placeNames[i]);
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback source)
	{
		super.onRequestCancelled(source);
		listener.onRequestCancelled(request);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback source, int status)
	{
		super.onRequestProgress(source, status);
		listener.onRequestProgress(status, request);
	}

	@Override
	public void onRequestError(LocationRequestCallback source, NBException exception)
	{
		super.onRequestError(source, exception);
		listener.onRequestError(exception, request);
		request.clearInProgress();
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback source, TpsNode result)
	{
		TpsNode node = null;
		long[] generations = new long[this.placeNames.length];
		// Reply entries are matched to names ignoring case, and the first match wins. A name with
		// no reply keeps generation 0: names {"A","b"} with a single reply "B" of generation 7
		// give {0, 7}. Replies for unknown names are dropped.
		for (Enumeration enumeration = result.findChild("sync-places-db-status-reply"); enumeration
				.hasMoreElements();)
		{
			node = (TpsNode) enumeration.nextElement();
			String name = AttrStrings.getString(node, "name");
			long generation = TypedAttrReader.getLong(node, "generation");
			for (int i = 0; i < placeNames.length; i++)
			{
				if (placeNames[i].equalsIgnoreCase(name))
				{
					generations[i] = generation;
					break;
				}
			}
		}

		PlacesDbStatus[] statuses = new PlacesDbStatus[placeNames.length];
		for (int i = 0; i < statuses.length; ++i)
		{
			statuses[i] = new PlacesDbStatus(placeNames[i], generations[i]);
		}
		request.finish(statuses);
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback source)
	{
		super.onRequestTimedOut(source);
		listener.onRequestTimedOut(request);
		request.clearInProgress();
	}

	@Override
	protected String getType()
	{
		return "sync-places-status";
	}

}
