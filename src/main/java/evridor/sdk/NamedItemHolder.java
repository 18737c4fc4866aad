package evridor.sdk;

/**
 * Each constructor fills only one field; the other getter returns null.
 */
class NamedItemHolder
  implements ListingSource
{
  String[] names;
  BlobItem[] items;

  NamedItemHolder(String[] paramArrayOfString)
  {
    this.names = paramArrayOfString;
  }

  NamedItemHolder(BlobItem[] paramArrayOfBlobItem)
  {
    this.items = paramArrayOfBlobItem;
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
