/*
 * Abstract base for running a suggestion search from SingleSearchParameters; create returns a
 * SuggestionSearchHandler2 bound to the given listener and context.
 */
package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.search.BaseSearchRequest;

/**
 * One suggestion search at a time.
 */
public abstract class SuggestionSearchHandler extends BaseSearchRequest {
    public static SuggestionSearchHandler create(SuggestionSearchListener listener, LogBase context) {
        return new evridor.sdk.SuggestionSearchHandler2(listener, context);
    }

    public abstract void execute(SingleSearchParameters params);
}
