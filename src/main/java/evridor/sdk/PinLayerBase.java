/*
 * Base map layer whose pin operations are all empty defaults. Index lookups return -1, the count
 * is 0, pins are null, boolean checks are false, and drawing, clearing and removal do nothing.
 * Subclasses override the operations they support. The constructor passes everything unchanged to
 * MapLayer2, and no pin state is kept here.
 */
package evridor.sdk;

import android.graphics.Canvas;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Rectangle;
import com.evridor.map.android.Pin;

public abstract class PinLayerBase extends MapLayer2
{
  protected PinLayerBase(LTKContext context, String layerName, MapLayer2 parent, MapViewport viewport)
  {
    super(context, layerName, parent, viewport);
  }

  protected void clearSelection()
  {
  }

  protected boolean isPinInRange(int screenX, int screenY)
  {
    return false;
  }

  protected int getSelectedPinIndex()
  {
    return -1;
  }

  protected Pin getSelectedPin()
  {
    return null;
  }

  public void drawPins(Canvas canvas, Rectangle region, boolean alternate)
  {
  }

  public Pin getPin(int id)
  {
    return null;
  }

  public int getPrevPin(int current)
  {
    return -1;
  }

  public int getNextPin(int current)
  {
    return -1;
  }

  public int pinIndexAt(int screenX, int screenY)
  {
    return -1;
  }

  public int pinIndexAt3(int selectedPin, int x, int y)
  {
    return -1;
  }

  public int getPinCount()
  {
    return 0;
  }

  public int findPinIndex(Pin pin, boolean overrideShow, boolean overrideAutoCenter, boolean animate)
  {
    return -1;
  }

  public void onPinsChanged(int dx, int dy)
  {
  }

  public boolean handlePinTap(int pinIndex, Pin pin, boolean showBubble, boolean animate)
  {
    return false;
  }

  public boolean isPinHighlighted(int id)
  {
    return false;
  }

  public boolean setPinVisible(int pinId, boolean visible)
  {
    return false;
  }

  public boolean canSelectPin(Pin pin, boolean show)
  {
    return false;
  }

  public void removeAllPins()
  {
  }
}
