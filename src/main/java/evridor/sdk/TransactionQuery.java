package evridor.sdk;

import java.util.Vector;

public class TransactionQuery {

	private String action;
	private String id;
	private String language;

	private static final int MAX_ITEMS = 102;
	private static final int MAX_QUERY_LENGTH = 7;

	/**
	 * The Vectors are untyped. transactionItems must hold PlaceEventCookie and queryItems
	 * TransactionCookie, or the casts in toTpsElement and toXml throw ClassCastException. The
	 * getters return these live Vectors, so additions through them skip the typed add methods.
	 */
	private Vector transactionItems = new Vector();
	private Vector queryItems = new Vector();

	/**
	 * Creates an empty transaction query.
	 */
	public TransactionQuery() {

	}

	/**
	 * Attributes are set only when non-null. Children are all transaction items first, then all
	 * query items, each in insertion order.
	 */
	public com.jalnetec.tps.TpsElement toTpsElement() {
		com.jalnetec.tps.TpsElement transactionElement = new com.jalnetec.tps.TpsElement("transaction-query");
		if (action != null)
			com.jalnetec.tps.attrio.AttrStrings.setString(transactionElement,"action",action);
		if (id != null)
			com.jalnetec.tps.attrio.AttrStrings.setString(transactionElement,"id",id);
		if (language != null)
			com.jalnetec.tps.attrio.AttrStrings.setString(transactionElement,"language",language);
		int i = 0;
		while (i < transactionItems.size()){
			PlaceEventCookie item = (PlaceEventCookie) transactionItems.elementAt(i);
			transactionElement.addChild(item.toElement());
			i++;
		}

		i = 0;

		while (i < queryItems.size()){
			TransactionCookie item = (TransactionCookie) queryItems.elementAt(i);
			transactionElement.addChild(item.toElement());
			i++;
		}
		return transactionElement;
	}

	/**
	 * Gets the list of transaction query items.
	 * 
	 * @return list of transaction items
	 */
	public Vector getTransactionItems() {
		return transactionItems;
	}

	/**
	 * Get the list of query items
	 * 
	 * @return list of query items
	 */
	public Vector getQueryItems() {
		return queryItems;
	}

	/**
	 * Adds a query item to the list of query items.
	 * 
	 * @param item
	 */
	public void addQueryItem(TransactionCookie item) {
		queryItems.addElement(item);
	}

	/**
	 * Adds a transaction query item to the list of transaction items.
	 * 
	 * @param item
	 */
	public void addTransactionItem(PlaceEventCookie item) {
		transactionItems.addElement(item);
	}

	/**
	 * The action to perform on the associated object.
	 * 
	 * @param action
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * The id of the transaction to which this view applies.
	 * 
	 * @param id
	 *            of the transaction
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Gets the action to perform on the associated object.
	 * 
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Gets the id of the transaction to which this view applies.
	 * 
	 * @return id
	 *            of the transaction
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the Transaction source's language for Transaction query.
	 * 
	 * @return language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * action, id and language are always written, empty when null. Items follow in the same order
	 * as toTpsElement, using each item's own XML string.
	 */
	public String toXml() {
		StringBuffer xmlBuffer = new StringBuffer();
		//start of transaction query
		xmlBuffer.append("<transaction-query attribute=\"false\">");
		//action
		String action = getAction();
		xmlBuffer.append("<action attribute=\"true\" type=\"string\">");
		xmlBuffer.append(action != null ? getAction() : "");
		xmlBuffer.append("</action>");
		//id
		String id = getId();
		xmlBuffer.append("<id attribute=\"true\" type=\"string\">");
		xmlBuffer.append(id != null ? getId() : "");
		xmlBuffer.append("</id>");
		String language = this.getLanguage();
		xmlBuffer.append("<language attribute=\"true\" type=\"string\">");
		xmlBuffer.append(language != null ? this.getLanguage() : "");
		xmlBuffer.append("</language>");

		int i = 0;
		while (i < transactionItems.size()){
			PlaceEventCookie item = (PlaceEventCookie) transactionItems.elementAt(i);
			xmlBuffer.append(item.toXmlString());
			i++;
		}

		i = 0;
		while (i < queryItems.size()){
			TransactionCookie item = (TransactionCookie) queryItems.elementAt(i);
			xmlBuffer.append(item.toXmlString());
			i++;
		}

		//end of transaction query
		xmlBuffer.append("</transaction-query>");
		return xmlBuffer.toString();
	}

	/**
	 * Sets the Transaction source's language for Transaction query.
	 * 
	 * @param language
	 */
	public void setLanguage(String language) {
		this.language = language;
	}


}
