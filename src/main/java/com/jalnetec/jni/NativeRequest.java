package com.jalnetec.jni;

import evridor.sdk.DebugConfig;
import evridor.sdk.DebugLog2;
import evridor.sdk.DebugLogger;
import evridor.sdk.LocationRequestCallback;
import com.jalnetec.tps.TpsElement;

public class NativeRequest {
	private DebugLogger debug = DebugLog2
			.createCategory(1152921504606846976L);
	private static int ID_COUNTER = 0;

	private LocationRequestCallback request;
	private NativeMutableTPSElement tpsElement = null;

	private int id; // The ID that uniquely identifies this request

	public NativeRequest(LocationRequestCallback req) {
		request = req;
		id = getNextID();
	}

	/**
	 * Synchronized so concurrent constructors never get the same ID. When the counter reaches
	 * Integer.MAX_VALUE, it resets and returns 0, then 1. So MAX_VALUE is never issued, the
	 * increment cannot overflow, and IDs repeat after the wrap.
	 */
	private static synchronized int getNextID() {
		if (ID_COUNTER == Integer.MAX_VALUE) {
			ID_COUNTER = 0;
		}

		return ID_COUNTER++;
	}

	// Used by JNI
	public int getID() {
		return id;
	}

	// Called by JNI. Do NOT remove this method.
	public NativeMutableTPSElement getInvocationContextTPSElement() {
		// Returns null instead of throwing when there is no request, result or element.
		if (request == null || request.getResult() == null) {
			return null;
		}

		TpsElement t = (TpsElement) request.getResult().getElement();

		if (t == null) {
			return null;
		}

		return t.getNativeElement();
	}

	// Called by JNI. Do NOT remove this method.
	public LocationRequestCallback getRequest() {
		return request;
	}

	// Called by JNI. Do NOT remove this method.
	public NativeMutableTPSElement getTPSQuery() {

		// The native element is built once and cached. Later calls return it even if the response
		// changes.
		if (tpsElement == null) {
			TpsElement query = (TpsElement) request.getResponse().getElement();
			tpsElement = query.getNativeElement();

			// Logs only when debugging is on and this category is enabled.
			if (DebugConfig.DEBUG
					&& DebugLog2
							.isCategoryEnabled(1152921504606846976L)) {
				debug.info(this + ".onQuery");
				debug.info(query.toString());
			}
		}

		return tpsElement;
	}

	public String getTarget() {
		return request.getTarget();
	}
}
