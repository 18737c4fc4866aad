/*
 * Holds the timing and identity attributes of one transaction and converts them between a TpsNode,
 * a TpsElement and an XML string. fromElement copies the two names unconditionally, and each
 * numeric or binary attribute only when present, so absent ones stay null. toElement writes back
 * only non-null fields, so a round trip keeps track of which attributes existed. toXml differs: it
 * writes query-name and target-name elements even when they are null, with empty text.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class TransactionEvent {
    private static final int sentinelLow = 101;
    private static final int sentinelHigh = 127;

    private String queryName;
    private Long queryPackingTime;
    private Long replyUnpackingTime;
    private String targetName;
    private byte[] transactionId;
    private Long transactionTime;
    private Long urlText;

    /**
     * Returns null for a null node, so callers must check the result before using it.
     */
    public static TransactionEvent fromElement(TpsNode parent) {
        if (parent == null) {
            return null;
        }

        TransactionEvent ret = new TransactionEvent();
        ret.setQueryName(AttrStrings.getString(parent, "query-name"));

        if (parent.hasAttr("query-packing-time")) {
            // The unsigned 32-bit value is boxed into a Long, so a zero value and a missing
            // attribute stay distinguishable.
            ret.setQueryPackingTime(new Long(TypedAttrReader.getUint32(parent,
                    "query-packing-time")));
        }

        if (parent.hasAttr("reply-unpacking-time")) {
            ret.setReplyUnpackingTime(new Long(TypedAttrReader.getUint32(parent,
                    "reply-unpacking-time")));
        }

        ret.setTargetName(AttrStrings.getString(parent, "target-name"));

        if (parent.hasAttr("transaction-id")) {
            // The byte array from the node is stored as given, with no copy or decoding.
            ret.setTransactionId(parent.getAttr("transaction-id"));
        }

        if (parent.hasAttr("transaction-time")) {
            ret.setTransactionTime(new Long(TypedAttrReader.getUint32(parent,
                    "transaction-time")));
        }

        // url-text is read and written as a uint32 number, like the time fields, not as a string.
        if (parent.hasAttr("url-text")) {
            ret.setUrlText(new Long(TypedAttrReader.getUint32(parent, "url-text")));
        }

        return ret;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show up in this event.
     */
    public void setTransactionId(byte[] transactionId) {
        this.transactionId = transactionId;
    }

	/**
	 * Create a TPS element for a TransactionEvent instance.
	 */
	public TpsElement toElement() {
		// Fields that are null are left out entirely, unlike in toXml.
		TpsElement ret = new TpsElement("transaction-event");

		if (queryName != null) {
			AttrStrings.putString(ret, "query-name", queryName);
		}

		if (queryPackingTime != null) {
			TypedAttrReader.putUint32(ret, "query-packing-time", queryPackingTime);
		}

		if (replyUnpackingTime != null) {
			TypedAttrReader.putUint32(ret, "reply-unpacking-time",
					replyUnpackingTime);
		}

		if (targetName != null) {
			AttrStrings.putString(ret, "target-name", targetName);
		}

		if (transactionId != null) {
			ret.putBinary("transaction-id", transactionId);
		}

		if (transactionTime != null) {
			TypedAttrReader.putUint32(ret, "transaction-time", transactionTime);
		}

		if (urlText != null) {
			TypedAttrReader.putUint32(ret, "url-text", urlText);
		}

		return ret;
	}

    public String getQueryName() {
        return queryName;
    }

    public Long getQueryPackingTime() {
        return queryPackingTime;
    }

    public Long getReplyUnpackingTime() {
        return replyUnpackingTime;
    }

    public String getTargetName() {
        return targetName;
    }

    public byte[] getTransactionId() {
        return transactionId;
    }

    public Long getTransactionTime() {
        return transactionTime;
    }

    public Long getUrlText() {
        return urlText;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

	public String toXml() {
		StringBuffer buf = new StringBuffer();

		buf.append("<transaction-event attribute=\"false\">");

		// Always output a "query-name" element even if it is null
		String nullableQueryName = queryName;

		// Example: with queryName null this emits <query-name attribute="true"
		// type="string"></query-name>, an empty element rather than no element.
		buf.append("<query-name attribute=\"true\" type=\"string\">");

		if (nullableQueryName != null) {
			// Names are escaped so that '&', '<' and '>' in a name cannot break the markup;
			// numeric fields need no escaping.
			buf.append(escapeXml(queryName));
		} else {
			buf.append("");
		}

		buf.append("</query-name>");

		if (queryPackingTime != null) {
			buf
					.append("<query-packing-time attribute=\"true\" type=\"uint32\">");
			buf.append(queryPackingTime.longValue());
			buf.append("</query-packing-time>");
		}

		if (replyUnpackingTime != null) {
			buf
					.append("<reply-unpacking-time attribute=\"true\" type=\"uint32\">");
			buf.append(replyUnpackingTime.longValue());
			buf.append("</reply-unpacking-time>");
		}

		// Always output a "target-name" element even if it is null
		String nullableTargetName = targetName;

		buf.append("<target-name attribute=\"true\" type=\"string\">");

		if (nullableTargetName != null) {
			buf.append(escapeXml(targetName));
		} else {
			buf.append("");
		}

		buf.append("</target-name>");

		if (transactionId != null) {
			// The binary id is turned into text by the session's encoder, so toXml needs an
			// initialized InternalManager session whenever an id is set.
			String base64_encoded_String = InternalManager.getInstance()
					.getSession().getEncoder().encode(
							transactionId);
			buf.append("<transaction-id attribute=\"true\" type=\"binary\">");
			buf.append(base64_encoded_String);
			buf.append("</transaction-id>");
		}

		if (transactionTime != null) {
			buf
					.append("<transaction-time attribute=\"true\" type=\"uint32\">");
			buf.append(transactionTime.longValue());
			buf.append("</transaction-time>");
		}

		if (urlText != null) {
			buf.append("<url-text attribute=\"true\" type=\"uint32\">");
			buf.append(urlText.longValue());
			buf.append("</url-text>");
		}

		buf.append("</transaction-event>");

		return buf.toString();
	}

    /**
     * Builds the escaped copy one character at a time, replacing '&' with &amp;, '<' with &lt; and
     * '>' with &gt;, and copying every other character unchanged. Example: "a<b&c" becomes
     * "a&lt;b&amp;c".
     */
    private static String escapeXml(String s) {
        // Sized to the input length, which is the smallest the result can be.
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                b.append("&amp;");
            } else if (c == '<') {
                b.append("&lt;");
            } else if (c == '>') {
                b.append("&gt;");
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Passing null removes this field from both toElement and toXml output.
     */
    public void setQueryPackingTime(Long queryPackingTime) {
        this.queryPackingTime = queryPackingTime;
    }

    public void setReplyUnpackingTime(Long replyUnpackingTime) {
        this.replyUnpackingTime = replyUnpackingTime;
    }

    public void setTransactionTime(Long transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setUrlText(Long urlText) {
        this.urlText = urlText;
    }
}
