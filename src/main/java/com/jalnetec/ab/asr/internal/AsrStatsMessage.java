/*
 * Builds an "asr-stats" request from a recognition trace and reports back to the owning
 * AsrRequestProcessor once the request ends. populateQuery fills the query tree from the trace and
 * its parameters. Each terminal callback (cancel, error, completion, timeout) makes the same
 * onStatsRequestFinished call, so the processor hears of every outcome without ever seeing the
 * response.
 */
package com.jalnetec.ab.asr.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import evridor.sdk.AbstractRequest;
import evridor.sdk.RequestTrace;
import evridor.sdk.LocationRequestCallback;

public class AsrStatsMessage extends AbstractRequest {

	RequestTrace asrSession;
	AsrRequestProcessor statsCollector;

	public AsrStatsMessage(RequestTrace s, AsrRequestProcessor processor) {
		asrSession = s;
		statsCollector = processor;
	}

	/**
	 * Adds one grammar child per recognition, in index order; with a recognition count of zero no
	 * grammar element is added.
	 */
	private void appendGrammars(TpsElement queryTree) {
		int len = asrSession.getAsrParams().getRecognitionCount();
		for (int i = 0; i < len; i++) {
			queryTree.addChild(GrammarXmlEncoder.buildFieldData(asrSession.getAsrParams().getRecognition(i)));
		}
	}

	@Override
	public void populateQuery(TpsElement queryTree) {

		appendGrammars(queryTree);

		AttrStrings.put(queryTree,
				"asr-engine",
				asrSession.getEngine());

		AttrStrings.put(queryTree,
				"user-lang",
				asrSession.getAsrParams().getLanguage());

		AttrStrings.put(queryTree,
				"asr-id",
				asrSession.getAsrParams().getId());

		AttrStrings.put(queryTree,
				"timing",
				asrSession.getTiming());

		// Country is optional: a null or empty string leaves the attribute out instead of writing
		// an empty value.
		String country = asrSession.getAsrParams().getCountry();
		if (country != null && country.length() != 0) {
			AttrStrings.put(queryTree,
					"country",
					country);
		}
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback request) {
		statsCollector.onStatsRequestFinished();
	}

	@Override
	public void onRequestError(LocationRequestCallback request,
			NBException exception) {
		statsCollector.onStatsRequestFinished();
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback request,
			TpsNode response) {
		statsCollector.onStatsRequestFinished();
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback request) {
		statsCollector.onStatsRequestFinished();
	}

	@Override
	protected String getType() {
		return "asr-stats";
	}

}
