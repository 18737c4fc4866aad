/*
 * Stores a pending flag and a revoked-message ID array set in the constructor, and returns them
 * through the RevokedMessages getters; the array comes back exactly as passed, with no copy made
 * here.
 */
package evridor.sdk;

class PendingMessageResult implements RevokedMessages {

    PendingMessageResult(boolean isMessagePending, String[] revokedMessageIDs)
    {
        this.revokedMessageIds = revokedMessageIDs;
        this.messagePending = isMessagePending;
    }

    String[] revokedMessageIds;
    boolean messagePending;

    @Override
    public String[] getRevokedMessageIDs()
    {
        return revokedMessageIds;
    }

    @Override
    public boolean isMessageIsPending()
    {
        return messagePending;
    }
    
}
