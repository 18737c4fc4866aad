/*
 * Callback that inspects a TokenSpec and answers with a boolean from onMessage.
 */
package evridor.sdk;

public interface EntryFilter
{

    public abstract boolean onMessage(TokenSpec tokenspec);
}
