/*
 * Exposes text as two char arrays, one highlighted and one not.
 */
package evridor.sdk;

public interface HighlightedText
{

    public abstract char[] getHighlighted();

    public abstract char[] getNonHighlighted();
}
