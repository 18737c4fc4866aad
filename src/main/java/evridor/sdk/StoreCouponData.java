package evridor.sdk;

import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

public class StoreCouponData extends BinaryResponse implements AppRequest{

	Vector coupons = new Vector();

	/**
	 * 
	 * @param info the node holding the store-coupon-data elements
	 * @return StoreCouponData
	 */
	public static StoreCouponData fromXml(TpsNode info) {
		StoreCouponData infos = new StoreCouponData();
		TpsNode current = null;
		// Each store-coupon-data child becomes one coupon. With no such children the coupon list
		// is empty.
		Enumeration e = info.findChild("store-coupon-data");
		while(e.hasMoreElements()){
			current = (TpsNode)e.nextElement();
			CouponStore cs = CouponStore.fromConfig(current);
			infos.coupons.addElement(cs);
		}
		// The response payload is read from the whole info node, not from the coupon children.
		infos.setResponse(TpsElementWriter.readIterResult(info));
		return infos;
	}

	/**
	 * Get coupon item at index
	 * @param i
	 * @return ItemSource
	 */
	@Override
	public ItemSource getCouponAt(int i) {
		return (ItemSource) coupons.elementAt(i);
	}

	/**
	 * Get count of coupon result
	 * @return coupon count
	 */
	@Override
	public int getCouponCount() {
		return coupons.size();
	}
}
