package com.jalnetec.nb.search;

/**
 * An opaque payload paired with its key. The constructor is protected, so only subclasses in this
 * package or beyond set the fields.
 */
public abstract class SearchExtras
{
  protected byte[] payload;
  protected String payloadKey;

  protected SearchExtras()
  {
  }

  public String getPayloadKey()
  {
    return this.payloadKey;
  }

  public byte[] getPayload()
  {
    return this.payload;
  }

  /** The provider the payload comes from (the payload key). */
  public String getProviderId()
  {
    return this.payloadKey;
  }

  /** The payload as the premium POI's link data. */
  public byte[] getUrl()
  {
    return this.payload;
  }
}
