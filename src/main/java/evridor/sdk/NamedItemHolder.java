/*
 * Holds either a names array or a BlobItem array, whichever its constructor received; the other
 * getter returns null.
 */
package evridor.sdk;

class NamedItemHolder
  implements ListingSource
{
  String[] names;
  BlobItem[] items;

  NamedItemHolder(String[] names)
  {
    this.names = names;
  }

  NamedItemHolder(BlobItem[] items)
  {
    this.items = items;
  }

  @Override
  public BlobItem[] getListings()
  {
    return this.items;
  }

  @Override
  public String[] getNames()
  {
    return this.names;
  }
}
