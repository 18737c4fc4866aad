/*
 * Builds search suggestion results from tps nodes. parseSuggestResult collects the suggest-match
 * children of one node into a flat SuggestResult labelled with the request's query.
 * parseSuggestLists instead groups the matches under each named suggest-list child. Both build a
 * SuggestMatch the same way and attach icon ids through parseIconIds.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.search.singlesearch.SuggestListResult;
import com.jalnetec.nb.search.singlesearch.SuggestMatch;
import com.jalnetec.nb.search.singlesearch.SuggestResult;
import com.jalnetec.nb.search.singlesearch.SuggestionList;

import java.util.ArrayList;
import java.util.Enumeration;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;

import evridor.sdk.SearchRequest3;

public class SuggestParser {

    /**
     * Matches are added in document order, and null entries from the enumeration are skipped. The
     * request is used only for its query text.
     */
    public static SuggestResult parseSuggestResult(TpsNode xml, SearchRequest3 searchReq) {
        final SuggestResult result = new SuggestResult(searchReq.getQuery());
        for (Enumeration<TpsNode> matchNodes = xml.findChild("suggest-match"); matchNodes
                .hasMoreElements();) {
            TpsNode match = matchNodes.nextElement();
            if (match == null) {
                continue;
            }
            // line1 is read as required, while line2, line3 and match-type are optional. The
            // search filter is decoded by SearchResultParser from the same match node.
            SuggestMatch sgm = new SuggestMatch(
                    AttrDoubles.getDistance(match, "distance"),
                    AttrStrings.getString(match, "line1"),
                    AttrStrings.getOptionalString(match, "line2"),
                    AttrStrings.getOptionalString(match, "line3"),
                    AttrStrings.getOptionalString(match, "match-type"),
                    SearchResultParser.parseSearchFilter(match));
            sgm.setIconIds(parseIconIds(match));
            result.addMatch(sgm);
        }
        return result;
    }

    /**
     * Only the first pair child is examined. If its key is icon-id, ignoring case, its value
     * becomes the single entry; otherwise the returned list is empty.
     */
    private static ArrayList parseIconIds(TpsNode resultElement) {
        final ArrayList iconIds = new ArrayList();
        Enumeration dataPairs = resultElement.findChild("pair");

        if (dataPairs.hasMoreElements()) {
            TpsNode dataPairSet = (TpsNode) dataPairs.nextElement();
            final String key = AttrStrings.getString(dataPairSet, "key");
            if (key.equalsIgnoreCase("icon-id")) {
                iconIds.add(AttrStrings.getString(dataPairSet, "value"));
            }
        }
        return iconIds;

    }

    /**
     * Each suggest-list yields one SuggestionList named after its name attribute, holding that
     * list's matches in order. searchReq is not read here.
     */
    public static SuggestListResult parseSuggestLists(TpsNode xml, SearchRequest3 searchReq) {
        SuggestListResult result = new SuggestListResult();
        for (Enumeration<TpsNode> listNodes = xml.findChild("suggest-list"); listNodes
                .hasMoreElements();) {
            TpsNode listNode = listNodes.nextElement();
            String categoryName = AttrStrings.getString(listNode, "name");
            SuggestionList sgList = new SuggestionList(categoryName);
            for (Enumeration<TpsNode> matchNodes = listNode
                    .findChild("suggest-match"); matchNodes.hasMoreElements();) {
                TpsNode match = matchNodes.nextElement();
                if (match == null) {
                    continue;
                }
                SuggestMatch sgm = new SuggestMatch(AttrDoubles.getDistance(match,
                        "distance"), AttrStrings.getString(match,
                        "line1"), AttrStrings.getOptionalString(match, "line2"),
                        AttrStrings.getOptionalString(match, "line3"), AttrStrings.getOptionalString(match,
                                "match-type"), SearchResultParser
                                .parseSearchFilter(match));
                sgm.setIconIds(parseIconIds(match));
                sgList.addMatch(sgm);
            }
            result.addList(sgList);
        }
        return result;
    }

}
