/*
 * Callback interface with one method for layer events from a source and another for byte state
 * changes.
 */
package evridor.sdk;

public interface MapLayerListener
{

    public abstract void onLayerEvent(AnnouncementSource source);

    public abstract void onLayerState(byte state);
}
