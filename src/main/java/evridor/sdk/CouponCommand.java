/*
 * Base for coupon requests that pass every status callback on to a listener after the parent class
 * has handled it. On completion it looks in the reply for an error child, turns its code into an
 * NBException and sends it down the normal error path. Otherwise it gives the listener the reply's
 * first child. Subclasses supply the query body.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.TypedAttrReader;

public abstract class CouponCommand extends AbstractRequest
{
	RequestStatusListener listener;
	SearchFilterHolder request;

	public CouponCommand()
	{
	}

	public CouponCommand(SearchFilterHolder offerFilterHolder, RequestStatusListener listener)
	{
		this.listener = listener;
		request = offerFilterHolder;
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback serviceRequest)
	{
		super.onRequestCancelled(serviceRequest);
		listener.onRequestCancelled(serviceRequest);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback serviceRequest, int percentage)
	{
		super.onRequestProgress(serviceRequest, percentage);
		listener.onRequestProgress(serviceRequest, percentage);
	}

	@Override
	public void onRequestError(LocationRequestCallback serviceRequest, NBException enbe)
	{
		super.onRequestError(serviceRequest, enbe);
		listener.onRequestError(serviceRequest, enbe);
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback serviceRequest, TpsNode result)
	{
		// A coupon-error child takes precedence; load-image-error is checked only when there is no
		// coupon-error child.
		TpsNode errorNode = AttrChild.getNamedChild(result, "coupon-error");
		if (errorNode == null)
		{
			errorNode = AttrChild.getNamedChild(result, "load-image-error");
		}

		if (errorNode != null)
		{
			// The code is read as a long and narrowed to int, so a code outside int range wraps.
			long status = TypedAttrReader.readLong(errorNode, "code");
			// Going through onRequestError runs the parent's error handling first and then
			// notifies the listener, just as a transport error would.
			onRequestError(serviceRequest, new NBException((int) status));
		}
		else
		{
			// On success the listener gets only the first child of the reply, and the parent's
			// onRequestCompleted is not called.
			listener.onRequestCompleted(serviceRequest, result.getChild(0));
		}
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback serviceRequest)
	{
		super.onRequestTimedOut(serviceRequest);
		listener.onRequestTimedOut(serviceRequest);
	}

	@Override
	protected String getType()
	{
		return "coupon";
	}
}
