/*
 * Holds one push-message GUID and moves it between a parsed TpsNode, a TpsElement built by toNode,
 * and an XML string built by hand.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class PushMessageInfo {
	private String pushMessageGuid;
	private static final int typeIdMajor = 79;
	private static final int typeIdMinor = 1;
	
	public static PushMessageInfo parse(TpsNode httpNode) {
		// A null node gives null rather than an empty object.
		if (httpNode == null)
			return null;
		PushMessageInfo pmi = new PushMessageInfo();
		pmi.setPushMessageGuid(AttrStrings.read(httpNode, "push-message-guid"));
		return pmi;
	}
	
	public String getPushMessageGuid() {
		return pushMessageGuid;
	}

	public TpsElement toNode() {
		TpsElement node = new TpsElement("push-message-info");
		// With no GUID, toNode leaves the attribute out, while toXmlString below still writes an
		// empty push-message-guid element.
		if(pushMessageGuid != null)
			AttrStrings.write(node, "push-message-guid", pushMessageGuid);
		
		return node;
	}

	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<push-message-info attribute=\"false\">");
		sb.append("<push-message-guid attribute=\"true\" type=\"string\">");
		sb.append(pushMessageGuid != null ? pushMessageGuid : "");
		sb.append("</push-message-guid>");
		sb.append("</push-message-info>");
		return sb.toString();
	}

	public void setPushMessageGuid(String pushMessageGuid) {
		this.pushMessageGuid = pushMessageGuid;
	}
}
