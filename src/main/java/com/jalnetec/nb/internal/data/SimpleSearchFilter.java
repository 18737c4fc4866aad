package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;

/**
 * A search filter of plain pairs and a result style, as a reply carries it ("search-filter"; the
 * inverse of DataXmlCodec.buildSearchFilter).
 */
public class SimpleSearchFilter extends SearchFilter {

    public SimpleSearchFilter(String resultStyle) {
        this.resultStyle = resultStyle;
    }

    public SimpleSearchFilter(TpsNode node) {
        for (Enumeration e = node.findChild("pair"); e.hasMoreElements();) {
            addFilter(DataXmlCodec.parsePair((TpsNode) e.nextElement()));
        }
        TpsNode style = AttrChild.getChild(node, "result-style");
        if (style != null) {
            this.resultStyle = AttrStrings.getString(style, "key");
        }
    }
}
