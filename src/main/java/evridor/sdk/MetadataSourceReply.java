/*
 * Reads a metadata source reply from a TPS node, keeping its extapp-templates-content child as
 * ExtAppTemplates, and writes it back out as an XML string.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class MetadataSourceReply {

	private static final int TYPE_CODE = 65;
	private static final int FLAG_CODE = 0;
	private ExtAppTemplates templatesContent;

	/**
	 * Returns null for a null node; otherwise the child lookup result is passed unchecked to
	 * ExtAppTemplates.fromElement.
	 */
	public static MetadataSourceReply fromTps(TpsNode node) {
		if (node == null) {
			return null;
		}
		MetadataSourceReply metadataSourceReply = new MetadataSourceReply();
		metadataSourceReply.setTemplatesContent(ExtAppTemplates
				.fromElement(AttrChild.getChild(node, "extapp-templates-content")));
		return metadataSourceReply;
	}

	public ExtAppTemplates getTemplatesContent() {
		return this.templatesContent;
	}

	public void setTemplatesContent(ExtAppTemplates templatesContent) {
		this.templatesContent = templatesContent;
	}

	/**
	 * The templates content is nested only when set; otherwise the wrapper element is written
	 * empty.
	 */
	public String toXml() {
		StringBuffer xml = new StringBuffer();

		xml.append("<metadata-source-reply attribute=\"false\">");

		if (this.templatesContent != null) {
			xml.append(this.templatesContent.toXml());
		}

		xml.append("</metadata-source-reply>");

		return xml.toString();
	}
}
