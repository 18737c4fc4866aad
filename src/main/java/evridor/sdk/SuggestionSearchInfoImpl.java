/*
 * Adapts a SuggestResult to SuggestionSearchInformation: the count and matches come from the
 * wrapped result, each match is wrapped in a new SuggestMatch, and hasMoreResults always reports
 * false.
 */
package evridor.sdk;

import com.evridor.common.data.SuggestMatch;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.singlesearch.SuggestionSearchInformation;
import com.jalnetec.nb.search.singlesearch.SuggestResult;

public class SuggestionSearchInfoImpl implements SuggestionSearchInformation{

	private SuggestResult result;

	/**
	 * Throws ClassCastException unless obj is a SuggestResult. A null obj is accepted,
	 * but the other methods then fail on use.
	 */
	public SuggestionSearchInfoImpl(Object obj){
		result=(SuggestResult)obj;
	}

	@Override
	public Object getInternalObject() {
		return result;
	}

	@Override
	public int getResultCount() {
		return result.getResultCount();
	}

	@Override
	public SuggestMatch getSuggestMatch(int index)
			throws IndexOutOfBoundsException {
		// When tracing is on, an entry log (code 0, with the index) and an exit log (code 1)
		// bracket the lookup; if getMatch throws, the exit log is never written.
		if(SdkConfig.traceEnabled){
			NbiEventLogger.logApiCall((byte) 0, "SugestionSearchInformationImpl.getSuggestMatch()", index+"");
		}
		SuggestMatch match = new SuggestMatch(result.getMatch(index));
		if(SdkConfig.traceEnabled){
			NbiEventLogger.logApiCall((byte) 1, "SuggestionSearchInformationImpl.getSuggestMatch()", "");
		}
		return match;
	}
	
	@Override
	public boolean hasMoreResults() {
		return false;
	}

}
