/*
 * Indexed, sized view of ProductInfo2 items that is also a binary payload.
 */
package evridor.sdk;

public interface ItemList5 extends BinaryPayload
{

    public abstract ProductInfo2 getItem(int i);

    public abstract int size();
}
