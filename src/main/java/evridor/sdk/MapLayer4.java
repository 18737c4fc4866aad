/*
 * Exposes a layer's PositionFix view and enabled state, attaches a LocationListener4, and destroys
 * the layer.
 */
package evridor.sdk;

public interface MapLayer4
{
    public PositionFix getView();

    public void attach(LocationListener4 listener);

    public void destroy();

    public boolean isEnabled();

}
