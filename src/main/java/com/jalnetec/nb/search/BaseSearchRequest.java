/*
 * Reads parts of a search reply tree for subclasses: iteration state, exhaustion and a three-line
 * description, each from a named child node. The inProgress flag backs isRequestInProgress.
 */
package com.jalnetec.nb.search;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.data.ResultDescription;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

public abstract class BaseSearchRequest implements NBRequest{
	/**
	 * Set and cleared by subclasses around a running request.
	 */
	protected boolean inProgress;
	protected BaseSearchRequest(){
		
	}
	/**
	 * Returns the iteration state of the search result, or null if there is none.
	 */
	protected Object readIterState(TpsNode searchResultNode) {
		Object result = null;
		TpsNode tpsResult = AttrChild.getChild(searchResultNode, "iter-result");
		if (tpsResult != null) {
			result = tpsResult.getAttr("state");
		}
		return result;
	}

	/**
	 * Check if the iteration has been exhausted.
	 */
	protected boolean isExhausted(TpsNode searchResultNode) {
		// Starts true, so a reply with no iter-result child counts as exhausted. When iter-result
		// exists, the result stays true only if it has an exhausted child.
		boolean result = true;
		TpsNode tpsResult = AttrChild.getChild(searchResultNode, "iter-result");
		if (tpsResult != null) {
			Object o = AttrChild.getChild(tpsResult, "exhausted");
			if (o == null) {
				result = false;
			}
		}
		return result;
	}
	
	protected ResultDescription readResultDescription(TpsNode searchResultNode) {
		// Stays null when the reply lacks a result-description child.
		ResultDescription result = null;
		TpsNode tpsResultSummaryNode = AttrChild.getChild(searchResultNode, "result-description");
		if (tpsResultSummaryNode != null) {
			String line1 = AttrStrings.getString(tpsResultSummaryNode, "line1");
			String line2 = AttrStrings.getString(tpsResultSummaryNode, "line2");
			String line3 = AttrStrings.getString(tpsResultSummaryNode, "line3");
			result = new ResultDescription(line1, line2, line3);
		}
		return result;
	}
	
	@Override
	public boolean isRequestInProgress() {
		return inProgress;
	}

}
