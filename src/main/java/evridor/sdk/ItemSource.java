/*
 * Exposes an indexed collection of items with a count and one options object.
 */
package evridor.sdk;

public interface ItemSource {
    ProductInfo2 getItem(int index);
    int getCount();
    PlaceItem getOptions();
}
