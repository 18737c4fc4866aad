package com.jalnetec.tps;

import com.jalnetec.nb.NetworkHandler;
import evridor.sdk.RequestChannel;

import java.io.InputStream;

public class TemplateFactory {
	// each channel starts from the template table its resource stream gives (else an empty one) and grows
	// with the element shapes it packs
	public static TemplateSource create(RequestChannel channel) {
		InputStream table = channel instanceof NetworkHandler ? ((NetworkHandler) channel).getInputStream() : null;
		return table == null ? new TemplateSources() : TemplateSources.fromStream(table);
	}
}
