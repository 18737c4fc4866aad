/*
 * Read-only error report, including whether the failed operation may be retried.
 */
package evridor.sdk;

public interface ErrorDetails {

	boolean isRetryable();

	SocialRecipient getLocation();

	MessageBase getSource();

	String getErrorCode();

	String getDetail();

	String getDescription();
	
}
