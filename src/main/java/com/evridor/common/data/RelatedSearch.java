/*
 * Wrapper over a native RelatedSearchItem that exposes its first line and the filter of its search
 * request.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.jalnetec.nb.search.singlesearch.RelatedSearchItem;

public class RelatedSearch
  implements LTKObject
{
  RelatedSearchItem nativeSearch;

  public RelatedSearch(Object nativeSearch)
  {
    this.nativeSearch = ((RelatedSearchItem)nativeSearch);
  }

  public Object getInternalObject()
  {
    return this.nativeSearch;
  }

  public String getLine1()
  {
    return this.nativeSearch.getLine1();
  }

  public SearchFilter getSearchFilter()
  {
    SearchFilter filter = null;
    // Any exception while reaching or wrapping the filter, such as a missing search request,
    // yields null instead.
    try {
      filter = new SearchFilter(this.nativeSearch.getSearchRequest().getSearchFilter());
    }
    catch (Exception ex)
    {
    }
    return filter;
  }
}
