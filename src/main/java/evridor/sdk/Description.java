package evridor.sdk;

/**
 * Represents the description of a place.
 */
public interface Description extends BinaryPayload {
	/**
	 * Get the title of the description.
	 * 
	 * @return The title of the description as a <code>String</code>.
	 */
	public String getTitle();

	/**
	 * Get the secondary name of the description.
	 * 
	 * @return the secondary name.
	 */
	public String getSecondaryName();

}
