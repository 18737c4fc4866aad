/*
 * Reads an ExchangeRate from a node: the value as a double and an optional currency. The update
 * time is set only when a modtime attribute exists.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.ExchangeRate;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.AttrTimes;
import com.jalnetec.tps.attrio.LongAttrReader;

public class PriceParser {
    public static ExchangeRate parsePrice(TpsNode node) {
        final ExchangeRate exchangeRate = new ExchangeRate();
        exchangeRate.setValue(LongAttrReader.getDouble(node, "value"));
        exchangeRate.setCurrency(AttrStrings.getOptionalString(node, "currency"));
        if (node.hasAttr("modtime")) {
            exchangeRate.setUpdatedTime(AttrTimes.getLong(node, "modtime"));
        }
        return exchangeRate;
    }
}
