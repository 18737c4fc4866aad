/*
 * Exposes two arrays to callers: BlobItem listings and String names.
 */
package evridor.sdk;

public interface ListingSource {
	
	BlobItem[] getListings();
	String[] getNames();
}
