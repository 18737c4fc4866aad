/*
 * The read side of a search reply, extending RouteRequestInfo. It offers indexed POI and address
 * results with their counts, address locations, labels, suggestions for a substring, warnings, a
 * status code, the SearchParams request and whether more results remain.
 */
package evridor.sdk;

import com.jalnetec.ab.asr.internal.SearchParams;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.data.SearchResult3;

public interface SearchResultsInterface extends RouteRequestInfo {
    /**
     * These are numeric status constants and are not contiguous: 0-6, 10-16, 101, 102, 201, 202,
     * 251 and 301. They are declared out of order, with 10 and 0 after 16.
     */
    public static final int STATUS_CODE_1 = 1;
    public static final int STATUS_CODE_2 = 2;
    public static final int STATUS_CODE_3 = 3;
    public static final int STATUS_CODE_4 = 4;
    public static final int STATUS_CODE_5 = 5;
    public static final int STATUS_CODE_6 = 6;
    public static final int STATUS_CODE_11 = 11;  
    public static final int STATUS_CODE_12 = 12;  
    public static final int STATUS_CODE_13 = 13;  
    public static final int STATUS_CODE_14 = 14;  
    public static final int STATUS_CODE_15 = 15;  
    public static final int STATUS_CODE_16 = 16;  
    public static final int STATUS_CODE_10 = 10;
    public static final int STATUS_CODE_0 = 0;     
    public static final int STATUS_CODE_101 = 101;
    public static final int STATUS_CODE_102 = 102;
    public static final int STATUS_CODE_201 = 201;
    public static final int STATUS_CODE_202 = 202;
    public static final int STATUS_CODE_251 = 251;
    public static final int STATUS_CODE_301 = 301;
    
    String[] getSuggestionsFor(String subString);
    
    SearchResult getPoi(int index) throws IndexOutOfBoundsException;
            
    /**
     * Out-of-range indexes throw IndexOutOfBoundsException, as for getPoi.
     */
    SearchResult3 getAddress(int index) throws IndexOutOfBoundsException;

    GeoPoint getAddressLocation(int index);
    
    String getLabel(GeoPoint category);

    int getPOICount();
    
    int getStatusCode();

    SearchParams getRequest();
    
    String[] getWarnings();
    
    boolean hasMoreResults();
    
    int getAddressCount();    
}
