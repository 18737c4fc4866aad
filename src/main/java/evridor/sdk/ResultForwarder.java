/*
 * Turns request status events into ListResultListener calls. Four event codes carry result data,
 * which is cast and handed to one callback each, and every other code goes to the superclass.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

import java.util.Vector;

/**
 * This class is responsible for forwarding request results to a
 * ListResultListener.
 */
public class ResultForwarder extends AppRequestAdapter {

	public ResultForwarder(ListResultListener listener)
	{		
		super(listener);
	}
	
	public void deliverItem(ServiceRegistry item)
	{
		// Each deliver method does nothing while the inherited listener is null.
		if ( listener != null)
		{
			((ListResultListener)listener).onItemResult(item);
		}		
	}
	
	public void deliverPlaces(Vector places)
	{
		if (listener != null)
		{
			((ListResultListener)listener).onItemsAdded(places);
		}
	}
	
	public void deliverCategories(Vector categories) 
	{
		if ( listener != null)
		{
			((ListResultListener)listener).onItemsUpdated(categories);
		}		
	}
	
	public void deliverCoupons(Vector jccCoupons) 
	{
		if (listener != null)
		{
			((ListResultListener)listener).onItemsRemoved(jccCoupons);
		}		
	}
	
	@Override
	public void onRequestStatusUpdate(NBRequest aRequest, int aRequestEvent, NBException aEx, int aState, Object aNewData) {
		// Mapping: 51 goes to onItemsAdded, 52 to onItemsUpdated, 59 to onItemResult and 60 to
		// onItemsRemoved. aNewData must match the cast type, or a ClassCastException is thrown.
		switch (aRequestEvent) {
			case 51:						
				deliverPlaces((Vector)aNewData);
				break;
			case 52:						
				deliverCategories((Vector)aNewData);
				break;
			case 59:
				deliverItem((ServiceRegistry)aNewData);
				break;
			case 60:						
				deliverCoupons((Vector)aNewData);
				break;
			default:
				super.onRequestStatusUpdate(aRequest,aRequestEvent,aEx,aState, aNewData);
		}
	}
}
