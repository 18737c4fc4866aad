package com.jalnetec.nb.search.singlesearch;

import com.jalnetec.nb.internal.data.SimpleSearchFilter;
import com.jalnetec.tps.TpsNode;

/**
 * The filter of a single search: pairs, result style and source.
 */
public class SingleSearchFilter extends SimpleSearchFilter {

    public SingleSearchFilter() {
        super((String) null);
    }

    public SingleSearchFilter(TpsNode node) {
        super(node);
    }
}
