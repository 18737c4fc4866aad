package com.evridor.ltkcommon;

/**
 * Internal use only.
 * Map tool kit resource class.
 *
 * @suppress
 */
public final class R {
	private R() {}
}
