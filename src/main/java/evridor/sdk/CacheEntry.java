/*
 * Holds one cached key/value pair with bookkeeping for age, recency and hit count; touch refreshes
 * the recency time and counts one more hit.
 */
package evridor.sdk;

/**
 * A cache entry
 */
public class CacheEntry {
	
	String key;
	Object value;
	final long createdAt;
	long lastAccessedAt;
	int accessCount;
	int weight;
	long timeout;
	boolean closed = false;
	
	public CacheEntry(String key, Object value) {	
		this.key = key;
		this.value = value;
		this.createdAt = System.currentTimeMillis();
		this.lastAccessedAt = createdAt;
		// Creation counts as the first access, so a new entry starts with a count of one and
		// lastAccessedAt equal to createdAt.
		this.accessCount = 1;
	}
	
	public String getKey() {
		return (key);
	}
	
	public Object getValue() {
		return (value);
	}
	
	void touch() {
		this.lastAccessedAt = System.currentTimeMillis();
		this.accessCount++;
	}
	
	public void setTimeout(long millis) {
		this.timeout = millis;
	}
}
