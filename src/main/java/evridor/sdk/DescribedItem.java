/*
 * Binary payload that also exposes a title and a description.
 */
package evridor.sdk;

public interface DescribedItem extends BinaryPayload {
	public String getTitle();
	public String getDescription();
}
