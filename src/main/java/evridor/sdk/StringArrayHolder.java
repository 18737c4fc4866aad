package evridor.sdk;

/**
 * Provides a container for a String[]
 */
public class StringArrayHolder implements SyncTypes {
	
	private String[] values;
	
	/**
	 * Creates a new StringArrayHolder
	 * @param values list of Strings to contain
	 */
	public StringArrayHolder(String[] values) {
		// The array is kept by reference, so later changes by the caller show through getValues.
		this.values = values;
	}
	
	/**
	 * Retrieves the contained String[]
	 * @return String[] list of contained Strings
	 */
	public String[] getValues() {
		return values;
	}

}
