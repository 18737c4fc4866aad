/*
 * Holds the fields of a share event (body, channel, signature, subject, URL, URL text and an
 * optional analytics event place) and converts them between a TpsNode tree and two output forms.
 * fromElement fills an instance from a node, toElement builds a TpsElement, and toXml renders an
 * XML string by hand. The two outputs differ. toElement skips every null field. toXml always
 * writes the five string elements, empty when null, and appends the event last.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class ShareEvent {
	private static final int	DEFAULT_SIZE_A	= 94;
	private static final int	DEFAULT_SIZE_B	= 63;
	
	private AnalyticsEventPlace		event;
	private String				body;
	private Long				channel;
	private String				signature;
	private String				subject;
	private String 				url;
	private String				urlText;
	
	/**
	 * Returns null for a null node. Channel is checked with hasAttr before reading, so a node
	 * without that attribute leaves channel null; the string fields are read without such a check.
	 */
	public static ShareEvent fromElement(TpsNode node) {
		if (node == null) {
			return null;
		}
		
		ShareEvent shareEvent = new ShareEvent();
		AnalyticsEventPlace event = AnalyticsEventPlace.fromElement(AttrChild.getChild(node, "analytics-event-place"));
		shareEvent.setEvent(event);
		shareEvent.setBody(AttrStrings.getString(node, "body"));
		if (node.hasAttr("channel")) {
			// Boxing into Long lets null stand for an absent channel in toElement and toXml.
			shareEvent.setChannel(new Long(TypedAttrReader.getLong(node, "channel")));
		}
		shareEvent.setSignature(AttrStrings.getString(node, "signature"));
		shareEvent.setSubject(AttrStrings.getString(node, "subject"));
		shareEvent.setUrl(AttrStrings.getString(node, "url"));
		shareEvent.setUrlText(AttrStrings.getString(node, "url-text"));
		return shareEvent;
	}
	
	public AnalyticsEventPlace getEvent() {
		return event;
	}
	
	/**
	 * Only non-null fields are written, each as a named attribute, and a present event becomes a
	 * nested child element.
	 */
	public TpsElement toElement() {
		TpsElement elem = new TpsElement("share-event");
		if (this.event != null) {
			elem.addChild(this.event.toElement());
		}
		if (this.body != null) {
			AttrStrings.setString(elem, "body", this.body);
		}
		if (this.channel != null) {
			// Reached only when channel is non-null, so the Long is unboxed to a long here.
			TypedAttrReader.setLong(elem, "channel", this.channel);
		}
		if (this.signature != null) {
			AttrStrings.setString(elem, "signature", this.signature);
		}
		if (this.subject != null) {
			AttrStrings.setString(elem, "subject", this.subject);
		}
		if (this.url != null) {
			AttrStrings.setString(elem, "url", this.url);
		}
		if (this.urlText != null) {
			AttrStrings.setString(elem, "url-text", this.urlText);
		}
		return elem;
	}
	
	public Long getChannel() {
		return channel;
	}
	
	public String getUrlText() {
		return urlText;
	}
	
	public void setEvent(AnalyticsEventPlace event) {
		this.event = event;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getBody() {
		return body;
	}
	
	public String getSignature() {
		return signature;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrlText(String urlText) {
		this.urlText = urlText;
	}
	
	/**
	 * String fields pass through escapeXml, channel is written as its decimal value, and the
	 * event's own toXml output is appended as it is. With body "a<b" and every other field null,
	 * the output holds a body of a&lt;b, empty signature, subject, url and url-text elements, and
	 * no channel element.
	 */
	public String toXml() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<share-event attribute=\"false\">");
		
		String bodyStr = this.body;
		strBuff.append("<body attribute=\"true\" type=\"string\">");
		if (bodyStr != null) {
			strBuff.append(escapeXml(this.body));
		} else {
			strBuff.append("");
		}
		strBuff.append("</body>");
		
		// Unlike the string fields, a null channel produces no element at all.
		if (channel != null) {
			strBuff.append("<channel attribute=\"true\" type=\"uint32\">");
			strBuff.append(channel.longValue());
			strBuff.append("</channel>");
		}
		
		String signatureStr = signature;		
		strBuff.append("<signature attribute=\"true\" type=\"string\">");
		if (signatureStr != null) {
			strBuff.append(escapeXml(this.signature));
		} else {
			strBuff.append("");
		}
		strBuff.append("</signature>");
		
		String subjectStr = subject;		
		strBuff.append("<subject attribute=\"true\" type=\"string\">");
		if (subjectStr != null) {
			strBuff.append(escapeXml(this.subject));
		} else {
			strBuff.append("");
		}
		strBuff.append("</subject>");

		String urlStr = url;		
		strBuff.append("<url attribute=\"true\" type=\"string\">");
		if (urlStr != null) {
			strBuff.append(escapeXml(this.url));
		} else {
			strBuff.append("");
		}
		strBuff.append("</url>");
		
		String urlTextStr = urlText;		
		strBuff.append("<url-text attribute=\"true\" type=\"string\">");
		if (urlTextStr != null) {
			strBuff.append(escapeXml(this.urlText));
		} else {
			strBuff.append("");
		}
		strBuff.append("</url-text>");
		
		// The event's markup comes after url-text and is not escaped again.
		if (event != null) {
			strBuff.append(this.event.toXml());
		}
			
		strBuff.append("</share-event>");
		
		return strBuff.toString();
	}
	
	/** Escapes the characters that are special in XML text. */
	private static String escapeXml(String text) {
		// The input length is only a starting capacity. Escaping can only lengthen the text: "a<b
		// & c" becomes "a&lt;b &amp; c".
		StringBuffer escaped = new StringBuffer(text.length());
		// Each character is handled once, so text that is already escaped is escaped again: "&lt;"
		// becomes "&amp;lt;".
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			// Every other character, including the apostrophe, is copied unchanged.
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setChannel(Long channel) {
		this.channel = channel;
	}
}
