/*
 * Presents an Object array as an IndexedBuffer by keeping the array reference. get and set index
 * the array directly, and size returns the count given at construction.
 */
package evridor.sdk;

class ObjectArrayList
  implements IndexedBuffer
{
  Object[] items;
  int size;

  ObjectArrayList(Object[] items, int size)
  {
    this.items = items;
    this.size = size;
  }

  @Override
  public Object get(int index)
  {
    return this.items[index];
  }

  @Override
  public void set(Object value, int index)
  {
    this.items[index] = value;
  }

  @Override
  public int size()
  {
    return this.size;
  }
}
