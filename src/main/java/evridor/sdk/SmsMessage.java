/*
 * Value holder for a message's sender number, sender address and body; the body is supplied after
 * construction and is null until setBody runs.
 */
package evridor.sdk;

public class SmsMessage {

	private String senderNumber;
	private String body;
	private String senderAddress;
	
	public SmsMessage(String senderNumber,String senderAddr){
		this.senderNumber = senderNumber;
		this.senderAddress = senderAddr;
	}
	
	public void setBody(String s) {
		body = s;
	}

	public String getSenderNumber() {
		return senderNumber;
	}

	public String getBody() {
		return body;
	}

	public String getSenderAddress() {
		return senderAddress;
	}
}
