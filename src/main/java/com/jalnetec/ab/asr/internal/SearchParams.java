package com.jalnetec.ab.asr.internal;

/**
 * One field of a speech-recognition query ("asr-reco"): its key (the field name, which is also the
 * interaction the server names when it can't settle a field), its text, and the id the server gave
 * to the speech uploaded for it. A query keeps one field per key (SearchQuery2). A field made here
 * holds typed text: its data type is "text" and it carries no audio bytes.
 * (evridor.sdk.SearchParams is the navigation controller's POI search, another class.)
 */
public class SearchParams {
	private final String key;
	private String text;
	private String dataId;

	public SearchParams(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Empties the field before new content is set: its text and the id of any speech sent for it.
	 */
	public void clearContent() {
		text = null;
		dataId = null;
	}

	public String getDataType() {
		return "text";
	}

	public byte[] getData() {
		return new byte[0];
	}

	/** The audio format of the field's speech; none for typed text. */
	public String getSource() {
		return null;
	}

	/** The cursor stands after the text. */
	public int getCursorPosition() {
		return text == null ? 0 : text.length();
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	// the other names callers use for these
	public String getName() { return getKey(); }
	public String getFieldName() { return getKey(); }
	public String getInteraction() { return getKey(); }
	public String getUtteranceId() { return getDataId(); }
	public String getUtteranceEncoding() { return getSource(); }
	public byte[] getUtteranceData() { return getData(); }
}
