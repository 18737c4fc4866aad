/*
 * Turns fuel price data from a TpsNode tree into Detail and FuelProduct objects and passes summary
 * prices to a PoiSearchResult. addFuelPriceSummary walks each fuel-product node, parseFuelPrice
 * builds its Detail, and it calls parseFuelProduct for any fuel-type child.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Detail;
import com.jalnetec.nb.data.FuelProduct;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;

import evridor.sdk.PoiSearchResult;

public class FuelPriceParser {
	public FuelPriceParser() {
	}

	public static Detail parseFuelPrice(TpsNode childNode) {
        Detail detail = new Detail();

        detail.setPrice(PriceParser.parsePrice(AttrChild.getChild(childNode, "price")));
        
        // Units and the fuel-type child are optional; without them the Detail keeps its own
        // defaults.
        if(childNode.hasAttr("units")) {
        	detail.setUnits(AttrStrings.getString(childNode, "units"));
        }

		if (AttrChild.hasChild(childNode, "fuel-type")) {
			detail.setFuelProduct(FuelPriceParser.parseFuelProduct(AttrChild.getChild(childNode,
			        "fuel-type")));
		}

		// The average and low flags come from whether these child nodes exist, not from any value
		// inside them.
		detail.setAverage(AttrChild.hasChild(childNode, "average"));
		detail.setLow(AttrChild.hasChild(childNode, "low"));

		return detail;
	}

	public static FuelProduct parseFuelProduct(TpsNode childNode) {
		FuelProduct product = new FuelProduct();
		
		if(childNode.hasAttr("product-name")) {
			product.setProductName(AttrStrings.getString(childNode, "product-name"));
		}

		if (childNode.hasAttr("code")) {
			product.setCode(AttrStrings.getString(childNode, "code"));
		}

		if (childNode.hasAttr("type-name")) {
			product.setTypeName(AttrStrings.getString(childNode, "type-name"));
		}

		return product;
	}

	public static void addFuelPriceSummary(TpsNode instance,
	        PoiSearchResult topm) {

		TpsNode child = null;
		Detail detail = null;
		
		if (AttrChild.hasChild(instance, "fuel-price-summary")) {
			child = AttrChild.getChild(instance, "fuel-price-summary");
			Enumeration enchild = child.findChild("fuel-product");
			while (enchild.hasMoreElements()) {
				child = ((TpsNode) enchild.nextElement());
				detail = FuelPriceParser.parseFuelPrice(child);
				// The two checks are independent, so a detail flagged both goes to both ranges and
				// one flagged neither is dropped.
				if ((detail.isAverage())) {
					topm.setFirstRange(detail);
				} 
				if ((detail.isLow())) {
					topm.setSecondRange(detail);
				}
			}
		}
	}
}
