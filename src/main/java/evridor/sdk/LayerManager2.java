/*
 * Map layer that holds child layers in the layers registry and passes each lifecycle call on to
 * them. Draw, attach, destroy and low-memory go in ascending order; visibility changes and the
 * scale query go in descending order. Flag and redraw requests go to the parent, which the casts
 * require to be a TileMapControl.
 */
package evridor.sdk;

import android.graphics.Canvas;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Rectangle;

import java.util.Vector;

public class LayerManager2 extends MapLayer2
{
  /**
   * Must be set before any of the methods that pass calls to children run, since each one
   * dereferences it.
   */
  protected MarkerRegistry layers;
  protected String tag = "LayerManager";

  protected LayerManager2(LTKContext context, String name, TileLayer parent, MapViewportOptions viewport)
  {
    super(context, name, parent, viewport);
  }

  @Override
  public void draw(Canvas canvas, Rectangle rect, boolean offsetFlag)
  {
    // Children are drawn in ascending order, so a later child paints over an earlier one on the
    // same canvas.
    Vector children = this.layers.getAscending();
    for (int i = 0; i < children.size(); i++)
      ((MapLayer2)children.elementAt(i)).draw(canvas, rect, offsetFlag);
  }

  @Override
  protected void onAttach()
  {
    Vector children = this.layers.getAscending();
    for (int i = 0; i < children.size(); i++)
      ((MapLayer2)children.elementAt(i)).onAttach();
  }

  @Override
  public void destroy()
  {
    Vector children = this.layers.getAscending();
    for (int i = 0; i < children.size(); i++)
      ((MapLayer2)children.elementAt(i)).destroy();
    // Children are destroyed before this layer's own teardown runs.
    super.destroy();
  }

  @Override
  public void setFlags(boolean tileLayerOnly, boolean repaint)
  {
    ((TileMapControl)getParent()).setFlags(tileLayerOnly, repaint);
  }

  public void setInteractive(boolean hasEdge)
  {
    ((TileMapControl)getParent()).requestRedraw(hasEdge);
  }

  @Override
  public void onLowMemory()
  {
    DebugLog.debug(this.tag, "onLowMemory");
    Vector children = this.layers.getAscending();
    for (int i = 0; i < children.size(); i++)
      ((MapLayer2)children.elementAt(i)).onLowMemory();
  }

  public void setChildVisible(MapLayer2 layer, boolean visible)
  {
    // For a MapLayer3, hiding also clears its selection, and any attached tile renderer takes the
    // same visibility; listeners are then notified and a flag update with tileLayerOnly false and
    // repaint false goes to the parent.
    layer.setVisible(visible);
    if ((layer instanceof MapLayer3))
    {
      MapLayer3 mapLayer = (MapLayer3)layer;
      if (!visible)
        mapLayer.clearSelection();
      PoiTileLayer attachedLayer = mapLayer.getTileRenderer();
      if (attachedLayer != null)
        attachedLayer.setVisible(visible);
    }
    ((TileMapControl)getParent()).notifyLayerListeners(layer);
    setFlags(false, false);
  }

  public boolean isChildVisible(MapLayer2 layer)
  {
    return layer.isVisible();
  }

  @Override
  protected void onVisibilityChanged(boolean visible)
  {
    // Only passes on the new visibility; the children's own visible flags are not changed here.
    Vector children = this.layers.getDescending();
    int i = 0;
    while (i < children.size())
    {
      ((MapLayer2)children.elementAt(i)).onVisibilityChanged(visible);
      i++;
    }
  }

  @Override
  public boolean supportsScale()
  {
    Vector children = this.layers.getDescending();
    boolean anySupported = false;
    // every child is asked; the result is true if any of them supports scaling
    for (int i = 0; i < children.size(); i++)
    {
      boolean supported = ((MapLayer2)children.elementAt(i)).supportsScale();
      if (!anySupported && !supported)
        anySupported = false;
      else
        anySupported = true;
    }
    return anySupported;
  }
}
