package evridor.sdk;

import android.graphics.Canvas;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Rectangle;
import com.evridor.map.android.Pin;

/**
 * Base class with no pins. Counts are 0, indexes are -1, pins are null, booleans are false and
 * mutators do nothing. Subclasses override what they support.
 */
public abstract class PinLayerBase extends MapLayer2
{
  protected PinLayerBase(LTKContext paramLTKContext, String paramString, MapLayer2 paramMapOverlay, MapViewport paramMapViewport)
  {
    super(paramLTKContext, paramString, paramMapOverlay, paramMapViewport);
  }

  protected void clearSelection()
  {
  }

  protected boolean isPinInRange(int paramInt1, int paramInt2)
  {
    return false;
  }

  protected int getSelectedPinIndex()
  {
    // -1 means no selection, matching the not-found value of the other index methods.
    return -1;
  }

  protected Pin getSelectedPin()
  {
    return null;
  }

  public void drawPins(Canvas paramCanvas, Rectangle paramRectangle, boolean paramBoolean)
  {
  }

  public Pin getPin(int paramInt)
  {
    return null;
  }

  public int getPrevPin(int paramInt)
  {
    return -1;
  }

  public int getNextPin(int paramInt)
  {
    return -1;
  }

  public int pinIndexAt(int paramInt1, int paramInt2)
  {
    return -1;
  }

  public int pinIndexAt3(int paramInt1, int paramInt2, int paramInt3)
  {
    return -1;
  }

  public int getPinCount()
  {
    return 0;
  }

  public int findPinIndex(Pin paramPin, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    return -1;
  }

  public void onPinsChanged(int paramInt1, int paramInt2)
  {
  }

  public boolean handlePinTap(int paramInt, Pin paramPin, boolean paramBoolean1, boolean paramBoolean2)
  {
    return false;
  }

  public boolean isPinHighlighted(int paramInt)
  {
    return false;
  }

  public boolean setPinVisible(int paramInt, boolean paramBoolean)
  {
    return false;
  }

  public boolean canSelectPin(Pin paramPin, boolean paramBoolean)
  {
    return false;
  }

  public void removeAllPins()
  {
  }
}
