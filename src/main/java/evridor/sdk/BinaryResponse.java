package evridor.sdk;

public class BinaryResponse implements BinaryPayload {

	/// Flag if no content was received
	boolean failed;
	
	/// Actual data holder
	byte[] bytes;
	
	/**
	 * Internal function.
	 * @param response
	 */
	public void setResponse(PagingState response) {
		// Content counts as received only when the state reports more; bytes are kept even when it
		// does not.
		failed = !response.hasMore();
		bytes = response.getState();
	}

	/**
	 * Returns if we have received content
	 * @return boolean has content?
	 */
	@Override
	public boolean hasContent() {
		return !failed; 
	}
	
	/**
	 * Returns the received content
	 * @return byte array containing the binary data
	 * @see hasContent()
	 */
	@Override
	public byte[] getContent() {
		return bytes;
	}

}
