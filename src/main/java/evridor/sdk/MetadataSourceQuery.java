package evridor.sdk;

public class MetadataSourceQuery {
	private ExtAppContents nestedSource;
	private String language;
	private static final int DEFAULT_PRIORITY = 1;
	private static final int MAX_CACHE_SIZE = 64;

	/**
	 * Creates an empty metadata source query.
	 */
	public MetadataSourceQuery() {

	}

	/**
	 * Language is set only when non-null, and the nested source is added as a child only when
	 * present. An empty query gives a bare element.
	 */
	public com.jalnetec.tps.TpsElement toTpsElement(){
		com.jalnetec.tps.TpsElement metadataElement = new com.jalnetec.tps.TpsElement("metadata-source-query");
		if (language != null)
			com.jalnetec.tps.attrio.AttrStrings.setString(metadataElement,"language",language);
		if (nestedSource != null){
			com.jalnetec.tps.TpsElement e = nestedSource.toTps();
			metadataElement.addChild(e);
		}
		return metadataElement;
	}
	/**
	 * Gets the nested source element to be used by Metadata source within the Metadata source query.
	 * 
	 * @return nestedSource to be used by the Metadata source
	 */
	public ExtAppContents getNestedSource() {
		return nestedSource;
	}

	/**
	 * Sets the nested source element to be used by Metadata source within the Metadata source query.
	 * 
	 * @param nestedSource
	 */
	public void setNestedSource(ExtAppContents nestedSource) {
		this.nestedSource = nestedSource;
	}

	/**
	 * Gets the language element to be used by Metadata source within the Metadata source query.
	 * 
	 * @return language to be used by the Metadata source
	 */
	public String getLanguage() {
		return language;
	}


	/**
	 * Unlike toTpsElement, the language element is always written, empty when null. Values and the
	 * nested source's XML are appended as-is.
	 */
	public String toXml() {
		StringBuffer xmlBuffer = new StringBuffer();
		//start of metadata source query
		xmlBuffer.append("<metadata-source-query attribute=\"false\">");
		// language
		String language = getLanguage();
		xmlBuffer.append("<language attribute=\"true\" type=\"string\">");
		xmlBuffer.append(language == null ? "" : getLanguage());
		xmlBuffer.append("</language>");

		if (nestedSource != null) {
			String nestedString = nestedSource.toXml();
			xmlBuffer.append(nestedString);
		}
		//end of metadata source query
		xmlBuffer.append("</metadata-source-query>");
		return xmlBuffer.toString();
	}

	/**
	 * Sets the Metadata source's language for Metadata source query.
	 * 
	 * @param language
	 */
	public void setLanguage(String language) {
		this.language = language;
	}


}
