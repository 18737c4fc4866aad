package evridor.sdk;

/**
 * The coupons of a store, as event 89 carries them.
 */
public interface AppRequest {
    ItemSource getCouponAt(int i);

    int getCouponCount();
}
