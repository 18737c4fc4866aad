package com.jalnetec.tps;

import evridor.sdk.RequestChannel;

public class TemplateFactory {
	// each channel starts an empty table that grows with the element shapes it packs
	public static TemplateSource create(RequestChannel channel) {
		return new TemplateSources();
	}
}
