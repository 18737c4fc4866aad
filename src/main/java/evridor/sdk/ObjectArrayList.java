package evridor.sdk;

/**
 * Wraps the given array without copying. get and set index the array directly, so size bounds
 * nothing.
 */
class ObjectArrayList
  implements IndexedBuffer
{
  Object[] items;
  int size;

  ObjectArrayList(Object[] paramArrayOfObject, int paramInt)
  {
    this.items = paramArrayOfObject;
    this.size = paramInt;
  }

  @Override
  public Object get(int paramInt)
  {
    return this.items[paramInt];
  }

  @Override
  public void set(Object paramObject, int paramInt)
  {
    this.items[paramInt] = paramObject;
  }

  @Override
  public int size()
  {
    return this.size;
  }
}
