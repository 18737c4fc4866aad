/*
 * Indexed list contract: positional insert, size and lookup by index.
 */
package evridor.sdk;

public interface ResultList2 {
	void insertAt(Object z, int position);
	int size();
	Object get(int num);
}
