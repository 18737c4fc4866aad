/*
 * Declares getters for a string key and a string value.
 */
package evridor.sdk;

public interface NameValuePair {

	String getKey();
	
	String getValue();
	
}
