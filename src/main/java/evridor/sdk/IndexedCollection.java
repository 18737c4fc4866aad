/*
 * Contract for a collection read and written by integer position.
 */
package evridor.sdk;

public interface IndexedCollection
{
  public abstract int size();
  public abstract Object get(int index);
  public abstract void set(int index, Object object);
}
