/*
 * Builds a read-only vendor view from one parsed TPS node. It reads the name, the pair children,
 * an optional overall rating and the coupon-offer children. The PoiVendor getters then return
 * these fields as they are.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Rating;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.nb.search.PoiVendor;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class ReviewSummary implements PoiVendor
{
	private String name;
	private Vector pairs;
	private Vector couponOffers;
	private Rating overallRating;

	@SuppressWarnings("unchecked")
	public ReviewSummary(TpsNode tpsNode)
	{
		name = AttrStrings.getString(tpsNode, "name");

		pairs = new Vector();
		couponOffers = new Vector();
		
		// Pair children are parsed in document order; with none, pairs stays an empty Vector
		// rather than null.
		Enumeration<TpsNode> e = tpsNode.findChild("pair");
		while (e.hasMoreElements())
		{
			pairs.addElement(DataXmlCodec.parsePair(e.nextElement()));
		}
		// The overall rating is optional; without this child getVendorInfo returns null.
		TpsNode c = AttrChild.getNamedChild(tpsNode, "overall-rating");
		if (c != null)
		{
			overallRating = new Rating(LongAttrReader.readValue(c, "average-rating"), TypedAttrReader.readLong(c, "rating-count"));
		}

		// The enumeration is reused for coupon-offer children, and CouponOffer.parse builds each
		// item in order.
		e = tpsNode.findChild("coupon-offer");
		while (e.hasMoreElements())
		{
			couponOffers.addElement(CouponOffer.parse(e.nextElement()));
		}
	}

	@Override
	public Rating getVendorInfo()
	{
		return overallRating;
	}

	@Override
	public Vector getVendorItems()
	{
		// The internal Vector itself is returned, so callers share it with this object.
		return couponOffers;
	}

	@Override
	public String getVendorName()
	{
		return name;
	}

	@Override
	public Vector getVendorLinks()
	{
		return pairs;
	}
}
