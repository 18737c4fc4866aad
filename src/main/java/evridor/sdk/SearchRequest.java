/*
 * Holds a search query with server port, page size and result count settings that default to 8046,
 * 500 and 125, plus a Vector of result strings that is created lazily.
 */
package evridor.sdk;

import java.util.Vector;

public class SearchRequest {
	private int serverPort;
	private int pageSize;
	private String query;
	private int resultCount;
	private Vector results;

	public SearchRequest(String query) {
		serverPort = 8046;
		pageSize = 500;
		resultCount = 125;
		this.query = query;
	}

	public void clearResults() {
		results = null;
	}

	public String getQuery() {
		return query;
	}

	public int getServerPort() {
		return serverPort;
	}

	public int getPageSize() {
		return pageSize;
	}

	public Vector getResults() {
		return results;
	}

	public void addResult(String result) {
		// The vector is created on the first add, so getResults returns null until a result is
		// added and again after clearResults.
		if(results == null) results = new Vector(5);
		results.addElement(result);
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void addResults(String results[]) {
		// The vector is created before the loop, so even an empty array leaves getResults
		// non-null.
		if(this.results == null) this.results = new Vector(5);
		for(int i = 0; i < results.length; i++) this.results.addElement(results[i]);

	}
}
