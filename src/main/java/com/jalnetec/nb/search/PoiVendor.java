/*
 * Declares a vendor's name, a Rating and two raw Vectors, of items and links, whose element types
 * are not fixed.
 */
package com.jalnetec.nb.search;

import com.jalnetec.nb.data.Rating;

import java.util.Vector;

public abstract interface PoiVendor
{
  public abstract Rating getVendorInfo();

  public abstract Vector getVendorItems();

  public abstract String getVendorName();

  public abstract Vector getVendorLinks();
}
