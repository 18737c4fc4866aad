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

  /**
   * The store comes from the "store-data" child. Each "coupon-data" child becomes one coupon, in
   * node order. With no coupon children the list is empty, not null.
   */
  public static CouponStore fromConfig(TpsNode paramTpsNode)
  {
    CouponStore localCouponStore = new CouponStore();
    localCouponStore.coupons = new Vector();
    localCouponStore.store = RetailerData.fromXml(AttrChild.getChild(paramTpsNode, "store-data"));
    Enumeration localEnumeration = paramTpsNode.findChild("coupon-data");
    while (localEnumeration.hasMoreElements())
    {
      DataCoupon localDataCoupon = DataCoupon.fromElement((TpsNode)localEnumeration.nextElement());
      localCouponStore.coupons.addElement(localDataCoupon);
    }
    return localCouponStore;
  }

  @Override
  public ProductInfo2 getItem(int paramInt)
  {
    // Throws ArrayIndexOutOfBoundsException outside 0..getCount()-1. Each stored DataCoupon is
    // cast to ProductInfo2.
    return (ProductInfo2)this.coupons.elementAt(paramInt);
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
