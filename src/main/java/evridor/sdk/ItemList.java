/*
 * Binary payload exposing an item count and NamedNumbered items by index.
 */
package evridor.sdk;

public interface ItemList extends BinaryPayload {
	public int getCount();
	public NamedNumbered getItemAt(int i);
}
