/*
 * Builds an ItemSource from a TpsNode: one place item from the "store-data" child and a list of
 * coupons from the "coupon-data" children, served by index.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import java.util.Enumeration;
import java.util.Vector;

public class CouponStore
  implements ItemSource
{
  PlaceItem store;
  Vector coupons;

  public static CouponStore fromConfig(TpsNode node)
  {
    CouponStore couponStore = new CouponStore();
    couponStore.coupons = new Vector();
    couponStore.store = RetailerData.fromXml(AttrChild.getChild(node, "store-data"));
    // Each enumerated node becomes one DataCoupon, in enumeration order. With no such children the
    // list is empty and getCount returns 0.
    Enumeration couponNodes = node.findChild("coupon-data");
    while (couponNodes.hasMoreElements())
    {
      DataCoupon coupon = DataCoupon.fromElement((TpsNode)couponNodes.nextElement());
      couponStore.coupons.addElement(coupon);
    }
    return couponStore;
  }

  @Override
  public ProductInfo2 getItem(int index)
  {
    return (ProductInfo2)this.coupons.elementAt(index);
  }

  @Override
  public int getCount()
  {
    return this.coupons.size();
  }

  @Override
  public PlaceItem getOptions()
  {
    return this.store;
  }
}
