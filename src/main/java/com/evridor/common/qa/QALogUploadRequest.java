/*
 * Writes QA log messages to NavLogger in pieces under 32 bytes, and wraps an SDK QA log upload as
 * an LTKRequest. Upload stores the context and listener. startRequest then builds the SDK request
 * from a listener adapter, the native context and its upload configuration, and starts it. Before
 * startRequest, cancelRequest does nothing and isRequestInProgress reports false.
 */
package com.evridor.common.qa;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;

import java.util.Stack;
import java.util.StringTokenizer;

import evridor.sdk.NavLogger;
import evridor.sdk.SearchRequestFactory;
import evridor.sdk.UploadRequest;
import evridor.sdk.UploadStatusListener;

public class QALogUploadRequest implements LTKObject, LTKRequest{

    private UploadRequest uploadRequest;
    private LTKContext context;
    private QALogUploadListener listener;

    /**
     * Pushes chunks in reverse order, so that popping the stack returns them in message order:
     * later parts are pushed by recursion first, and the current segment is pushed last. Byte
     * lengths use the platform default charset. For example, "the quick brown fox jumps over lazy
     * dog!" collects tokens up to "over " (31 bytes). Adding "lazy" would reach 35, so "lazy dog!"
     * is pushed first, then the 31-byte segment.
     */
    static private void splitIntoChunks(String msg, Stack<String> mgsStack) {
        // if msg is short enough
        if (msg.getBytes().length < 32) {
            mgsStack.push(msg);
        } else {
            // Delimiters are returned as tokens, so concatenating the chunks reproduces the
            // message exactly.
            StringTokenizer strtok = new StringTokenizer(msg, " ,;:.!?-_",
                    true);
            StringBuffer segment = new StringBuffer(32);
            StringBuffer rest = new StringBuffer();
            int segmentLen = 0;
            while (strtok.hasMoreTokens()) {
                String token = strtok.nextToken();
                int len = token.getBytes().length;
                if (len < 32) {
                    segmentLen = segmentLen + len;
                    if (segmentLen < 32) {
                        segment.append(token);
                        continue;
                    }
                }

                // The current token is under 32 bytes but would push the segment to 32 or more, so
                // it begins the rest, which is split recursively.
                if (len < 32) {
                    rest.append(token);
                    while (strtok.hasMoreTokens()) {
                        rest.append(strtok.nextToken());
                    }
                    splitIntoChunks(rest.toString(), mgsStack);
                } else {// in case we have a very long token with no delimit
                        // char
                    int cut = 0;
                    // Finds the longest prefix, on a code point boundary, that stays under 32
                    // bytes, so multi-byte characters are never split.
                    while (cut < token.length()) {
                        int next = token.offsetByCodePoints(cut, 1);
                        if (token.substring(0, next).getBytes().length >= 32) {
                            break;
                        }
                        cut = next;
                    }
                    // If even the first code point reaches 32 bytes, at least one code point is
                    // still cut, so the recursion always makes progress.
                    if (cut == 0) {
                        cut = token.offsetByCodePoints(0, 1);
                    }
                    rest.append(token.substring(cut));
                    while (strtok.hasMoreTokens()) {
                        rest.append(strtok.nextToken());
                    }
                    // The remainder is pushed before the token's prefix, and both are pushed
                    // before the segment, which keeps the pop order equal to message order.
                    splitIntoChunks(rest.toString(), mgsStack);

                    splitIntoChunks(token.substring(0, cut), mgsStack);
                }
                break;
            }
            mgsStack.push(segment.toString());
        }
    }
    /**
     * Does nothing unless QA logging is enabled. Popping the stack writes the chunks to NavLogger
     * in their original order.
     */
    public static void logMessage(String logMsg){
    	if(QALogFeatureHandler.isQALogingAvail()){
			Stack <String > mgsStack = new Stack <String >();
	    	splitIntoChunks(logMsg, mgsStack);
	    	while(!mgsStack.isEmpty()){
	    		NavLogger.logAppState(mgsStack.pop());
	    	}
    	}
    } 
	/**
	 * Clears NavLogger and always returns true.
	 */
	public boolean Clear (){
		NavLogger.clear();
		return true;
	}
	
	/**
	 * Returns false and leaves both fields unchanged if either argument is null. Nothing is
	 * started until startRequest.
	 */
	public boolean Upload (LTKContext context, QALogUploadListener listener){
		if(null==context||null==listener) return false;
		this.listener=listener;
		this.context=context;
		return true;
	}

	public void cancelRequest() {
		if(null!=uploadRequest){
			uploadRequest.cancelRequest();
		}
	}
	public Object getInternalObject() {
		return null;
	}
	public boolean isRequestInProgress() {
		if(null!=uploadRequest){
			return uploadRequest.isRequestInProgress();
		}
		return false;
	}
	public void startRequest() {
		QALogUploadListenerImpl listenerImpl = new QALogUploadListenerImpl(this, listener);
		NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
		// The adapter receives this request and the listener, so SDK completion callbacks reach
		// the caller's listener.
		uploadRequest = SearchRequestFactory.createQALogUploadRequest(new UploadStatusListener(listenerImpl), contextImpl.getNbContext(), contextImpl.getUploadConfig());
		uploadRequest.startRequest();
	}
}
