package evridor.sdk;

import android.graphics.Canvas;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Rectangle;

import java.util.Vector;

/**
 * Holds child layers in a MarkerRegistry and passes draw, attach, destroy, low-memory and
 * visibility calls on to each of them.
 */
public class LayerManager2 extends MapLayer2
{
  /**
   * This class never assigns it. It must be set before any method that walks the children, or
   * those calls throw NullPointerException.
   */
  protected MarkerRegistry layers;
  protected String tag = "LayerManager";

  protected LayerManager2(LTKContext paramLTKContext, String paramString, TileLayer paramTileLayer, MapViewportOptions paramLayerHost)
  {
    super(paramLTKContext, paramString, paramTileLayer, paramLayerHost);
  }

  @Override
  public void draw(Canvas paramCanvas, Rectangle paramRectangle, boolean paramBoolean)
  {
    // Children draw in ascending registry order, so each later child paints over the earlier ones.
    Vector localVector = this.layers.getAscending();
    for (int i = 0; i < localVector.size(); i++)
      ((MapLayer2)localVector.elementAt(i)).draw(paramCanvas, paramRectangle, paramBoolean);
  }

  @Override
  protected void onAttach()
  {
    Vector localVector = this.layers.getAscending();
    for (int i = 0; i < localVector.size(); i++)
      ((MapLayer2)localVector.elementAt(i)).onAttach();
  }

  @Override
  public void destroy()
  {
    Vector localVector = this.layers.getAscending();
    for (int i = 0; i < localVector.size(); i++)
      ((MapLayer2)localVector.elementAt(i)).destroy();
    // Children are torn down before this layer's own destroy runs.
    super.destroy();
  }

  /**
   * The parent must be a TileMapControl, or this cast throws ClassCastException.
   */
  @Override
  public void setFlags(boolean paramBoolean1, boolean paramBoolean2)
  {
    ((TileMapControl)getParent()).setFlags(paramBoolean1, paramBoolean2);
  }

  public void setInteractive(boolean paramBoolean)
  {
    TileMapControl localTileMapControl = (TileMapControl)getParent();
    localTileMapControl.requestRedraw(paramBoolean);
  }

  @Override
  public void onLowMemory()
  {
    DebugLog.debug(this.tag, "onLowMemory");
    Vector localVector = this.layers.getAscending();
    for (int i = 0; i < localVector.size(); i++)
      ((MapLayer2)localVector.elementAt(i)).onLowMemory();
  }

  /**
   * Hiding a MapLayer3 also calls onHide and hides its attached layer. Listeners are notified and
   * setFlags(false, false) is sent on every call, even when visibility did not change.
   */
  public void setChildVisible(MapLayer2 paramMapLayer2, boolean paramBoolean)
  {
    paramMapLayer2.setVisible(paramBoolean);
    if ((paramMapLayer2 instanceof MapLayer3))
    {
      MapLayer3 localMapLayer3 = (MapLayer3)paramMapLayer2;
      if (!paramBoolean)
        localMapLayer3.clearSelection();
      PoiTileLayer localAttachedLayer = localMapLayer3.getTileRenderer();
      if (localAttachedLayer != null)
        localAttachedLayer.setVisible(paramBoolean);
    }
    TileMapControl localTileMapControl = (TileMapControl)getParent();
    localTileMapControl.notifyLayerListeners(paramMapLayer2);
    setFlags(false, false);
  }

  public boolean isChildVisible(MapLayer2 paramMapLayer2)
  {
    boolean bool = paramMapLayer2.isVisible();
    return bool;
  }

  @Override
  protected void onVisibilityChanged(boolean paramBoolean)
  {
    // Visibility changes go to children in descending order, the reverse of drawing.
    Vector localVector = this.layers.getDescending();
    int i = 0;
    while (i < localVector.size())
    {
      ((MapLayer2)localVector.elementAt(i)).onVisibilityChanged(paramBoolean);
      i++;
    }
  }

  @Override
  public boolean supportsScale()
  {
    Vector localVector = this.layers.getDescending();
    boolean bool = false;
    // every child is asked; the result is true if any of them supports scaling
    for (int i = 0; i < localVector.size(); i++)
    {
      boolean supported = ((MapLayer2)localVector.elementAt(i)).supportsScale();
      if (!bool && !supported)
        bool = false;
      else
        bool = true;
    }
    // An empty registry returns false.
    return bool;
  }
}
