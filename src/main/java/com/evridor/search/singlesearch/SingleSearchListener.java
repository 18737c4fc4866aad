package com.evridor.search.singlesearch;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a SingleSearchRequest.
 */
public interface SingleSearchListener extends LTKListener {
    void onSingleSearch(SingleSearchInformation information, SingleSearchRequest request);
}
