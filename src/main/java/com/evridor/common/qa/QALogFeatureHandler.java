/*
 * Turns QA logging on or off through two shared static flags, and starts a QA log session on a
 * context's internal implementation. startQAlog enables both flags, initializes the log, and then
 * sets verbosity from the level: VERBOSE gives true and MAJOR gives false.
 */
package com.evridor.common.qa;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.SdkConfig;

import evridor.sdk.DebugConfig;

public class QALogFeatureHandler{
	public enum QALogLevel{
		VERBOSE,
		MAJOR
	}
	public static boolean isQALogingAvail(){
		return SdkConfig.traceEnabled;
	}
	public static void setQALogingAvail(boolean available){
		SdkConfig.traceEnabled = available;
		// Both flags change together, but isQALogingAvail reads only the trace flag.
		DebugConfig.networkEnabled = available;
	}
	public static void startQAlog(LTKContext context, QALogLevel level){
		setQALogingAvail(true);
		NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
		contextImpl.initQALog();
		boolean verbose = false;
		switch(level){
		case MAJOR:{
			verbose=false;
			break;
		}
		case VERBOSE:{	
			verbose=true;
			break;
		}			
		}
		contextImpl.setQALogVerbose(verbose);
	}
}
