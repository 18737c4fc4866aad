/*
 * A binary payload that also exposes a title and a description.
 */
package evridor.sdk;

public interface Descriptor extends BinaryPayload
{
    public abstract String getTitle();
    public abstract String getDescription();
}
