/*
 * Runs one streamed speech session against the ASR service. onSpeechEvent starts a session on a
 * chunk with start index 0, and each chunk is then sent as its own AsrStreamMessage, which is
 * tracked in a ChunkVector until one of the request callbacks removes it. The first completion
 * that yields a result reports it to the ProgressListener, ends the session and cancels the
 * remaining chunks. An error or timeout during an active session also ends it this way. The
 * inProgress flag is volatile because callers and request callbacks read and write it.
 */
package com.jalnetec.ab.asr.internal;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.AsrEventLogger;
import evridor.sdk.ErrorReporter;
import evridor.sdk.DebugConfig;
import evridor.sdk.DebugLogger;
import evridor.sdk.DebugLoggerFactory;
import evridor.sdk.ProgressListener;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.SearchParams2;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.ServiceRequest;
import evridor.sdk.SpeechStreamHandler;

/**
 * Class that handles streamed speech input. It correlates the speech chunks
 * sent with the replies from the ASR service.
 * 
 */
public class SpeechStreamHandlerImpl extends SpeechStreamHandler implements
	RequestStatusListener
{
	private ProgressListener	listener;

	private ChunkVector		chunks;
	private volatile boolean  inProgress;

	public SpeechStreamHandlerImpl(ProgressListener lsn, LogBase logger)
	{
		this.listener = lsn;
		this.chunks = new ChunkVector();
	}

	private static DebugLogger debug = DebugLoggerFactory
		.createCategory(4194304L);

	private void sendRequest(SearchParams2 params)
	{
		// SearchParams2 fields carry stream data here, as the labels show: the start index holds
		// the sequence id, the text holds the session id, and max results holds the end-of-speech
		// marker.
		debug.info("sendRequest: sequenceID=" + params.getStartIndex()
			+ "; sessionID=" + params.getText() + "; endSpeech="
			+ params.getMaxResults());

		// log request details
		if(DebugConfig.networkEnabled)
		{
			String format = null;
			int asiz = 0;
			if(params.getAudio() != null)
			{
				format = params.getAudio().getFormat();
				if(params.getAudio().getData() != null)
				{
					asiz = params.getAudio().getData().length;
				}
			}
			
			AsrEventLogger.logSpeechStreamRequest(
				params.getText(),
				AsrEventLogger.parseLanguage(params.getLanguage()),
				AsrEventLogger.parseSearchType(params.getType()),
				params.getStartIndex(),
				(byte)params.getMaxResults(),
				AsrEventLogger.parseAudioFormat(format),
				asiz);
		}
		
		AsrStreamMessage msg = new AsrStreamMessage(params, this);
		
		// A max results of 1 marks the final chunk. ChunkVector then drops any further chunk until
		// reset, and a dropped chunk is not sent.
		synchronized(chunks)
		{
			if(chunks.lastElementReceived)
			{
				return;
			}
			chunks.addChunk(msg, params.getMaxResults() == 1);
		}

		// start the request
		msg.start();
	}

	/**
	 * Cancels every pending chunk, then empties the vector and clears the final-chunk flag so the
	 * next session can add chunks again.
	 */
	private void clear()
	{
		cancelRequest();
		chunks.reset();
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback request)
	{
		debug.info("requestCancelled: " + request);
		
		// Vector.removeElement matches by equals, so the callback's request must be the
		// AsrStreamMessage that sendRequest added.
		chunks.removeElement(request);
		// The listener hears about the session's end only once, because later callbacks from other
		// chunks find inProgress already false.
		if (inProgress)
		{
			listener.onRequestCancelled(this);
			inProgress = false;
		}
	}

	@Override
	public void onRequestProgress(LocationRequestCallback request, int percentsDone)
	{
	}

	@Override
	public void onRequestError(LocationRequestCallback request, NBException error)
	{
		chunks.removeElement(request);
		
		if (inProgress)
		{
			listener.onRequestError(error, this);
			inProgress = false;
			clear();
		}
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback request,
		TpsNode response)
	{
		chunks.removeElement(request);
		
		// error code and session id
		int cc = (int)TypedAttrReader.readUint32(response, "completion-code");
		String sID = AttrStrings.readString(response, "session-id");
		String provID = AttrStrings.readString(response, "provider-session-id");
		
		// results list
		final Enumeration asr_results = response
			.findChild("asr-result");
		Vector results = new Vector();
		while (asr_results.hasMoreElements())
		{
			final TpsNode ar = (TpsNode)asr_results.nextElement();
			String text = AttrStrings.readTextValue(ar, "text");
			results.addElement(new ErrorReporter.Item(text));
		}
		
		// log received data
		if(DebugConfig.networkEnabled)
		{
			AsrEventLogger.logSpeechStreamReplyDetailed(sID, cc, provID, results.size());
			for(int i=0; i<results.size(); ++i)
			{
				final ErrorReporter.Item ti = (ErrorReporter.Item)results.elementAt(i);
				AsrEventLogger.logSpeechStreamReply(sID, i+1, ti.getText());
			}
		}
		
		// final result
		AsrNBestList result = new AsrNBestList(
			sID, 		// sessionID
			results, 	// recognized texts
			cc, 		// error code
			((AsrStreamMessage)request).getSession().getType(),
			provID);
		// Consider an empty reply while earlier chunks are still pending or the final chunk is
		// unsent: it is dropped. Only when isEmpty is true is it replaced by a result with a null
		// list and code 11005.
		if(result.getCount() == 0 && result.getConfidence() == 0)
		{
			if(chunks.isEmpty())
			{
				result = new AsrNBestList(sID, null,
					11005,
					result.getSpeechType(), provID);
			}
			else
			{
				// "no results" chunk while more chunks are pending
				// -> do not report this result
				return;
			}
		}
		
		// The result goes out before completion. inProgress drops afterwards, and clear then
		// cancels any chunks still outstanding.
		listener.onResult(result);
		
		listener.onRequestComplete(this);
		inProgress = false;
		
		clear();
	}

	@Override
	public void onSpeechEvent(SearchParams2 params)
	{
		// A chunk with start index 0 opens a session, and starting one while another is active
		// throws. Later chunks that arrive with no active session are ignored.
		if (params.getStartIndex() == 0)
		{
			if (inProgress)
			{
				throw new IllegalStateException("Another request is in progress");
			}
			
			// The reset clears a final-chunk flag left by an earlier session, which would
			// otherwise block the first chunk.
			chunks.reset();
			listener.onRequestStart(this);
			inProgress = true;
			sendRequest(params);
		}
		else
		{
			if (inProgress)
			{
				sendRequest(params);
			}
		}
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback request)
	{
		chunks.removeElement(request);
		
		if (inProgress)
		{
			listener.onRequestTimedOut(this);
			inProgress = false;
			clear();
		}
	}

	@Override
	public void cancelRequest()
	{
		synchronized(chunks)
		{
			if(chunks.size() == 0) 
			{
				return;
			}
			AsrStreamMessage[] msgs = new AsrStreamMessage[chunks.size()];
			// The loop cancels from a snapshot, so removals made while cancelling do not disturb
			// it.
			chunks.copyInto(msgs);
			for(int i=0; i<msgs.length; ++i)
			{
				msgs[i].cancel();
			}
		}
	}

	@Override
	public boolean isRequestInProgress()
	{
		return inProgress;
	}

	/**
	 * Holds the messages still awaiting a reply, plus a flag that records whether the final chunk
	 * has been added.
	 */
	private static final class ChunkVector extends Vector
	{
		private boolean lastElementReceived;
		
		public synchronized void addChunk(Object chunk, boolean lastElement)
		{
			if(lastElementReceived) 
			{
				return;
			}
			addElement(chunk);
			// Once true, the flag stays set until reset, so every later addChunk call is ignored.
			lastElementReceived = lastElement;
		}
		
		// empty only once the last chunk was sent and all chunks are done
		@Override
		public synchronized boolean isEmpty()
		{
			// Suppose chunks 0 and 1 have completed but the final chunk has not been sent:
			// elementCount is 0, yet this returns false. That is why cancelRequest tests size()
			// instead.
			return (lastElementReceived && elementCount == 0); 
		}
		
		public synchronized void reset()
		{
			removeAllElements();
			lastElementReceived = false;
		}
	}
}
