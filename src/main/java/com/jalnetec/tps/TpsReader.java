/*
 * Reads a template table from a stream through TemplateSources.fromStream.
 */
package com.jalnetec.tps;

import java.io.InputStream;

public class TpsReader {
	public static TemplateSource read(InputStream in) {
		return TemplateSources.fromStream(in);
	}
}
