package evridor.sdk;

/**
 * Exposes the IDs of revoked messages and whether a message is pending.
 */
public interface RevokedMessages {
	public String[] getRevokedMessageIDs();

	public boolean isMessageIsPending();
}
