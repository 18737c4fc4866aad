package com.evridor.search.singlesearch;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a TheaterSingleSearchRequest.
 */
public interface TheaterSingleSearchListener extends LTKListener {
    void onSingleSearch(SingleSearchInformation information, TheaterSingleSearchRequest request);
}
