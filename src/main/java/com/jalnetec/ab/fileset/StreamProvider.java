/*
 * Supplies an input stream on demand.
 */
package com.jalnetec.ab.fileset;

import java.io.InputStream;

public interface StreamProvider {
	InputStream getInputStream();
}
