/*
 * Bridges a suggestion-list callback to the LTK listener, wrapping each list it receives in a
 * SuggestionListInformationImpl.
 */
package evridor.sdk;

import com.evridor.common.LTKListener;
import com.evridor.common.LTKRequest;
import com.evridor.search.singlesearch.SuggestionListListener;
import com.evridor.search.singlesearch.SuggestionListRequest;

public class SuggestionListAdapter extends com.evridor.common.internal.AsyncRequestBase
  implements com.jalnetec.nb.search.singlesearch.SuggestionListCallback
{
  public SuggestionListAdapter(LTKRequest request, LTKListener listener)
  {
    super(request, listener);
  }

  /**
   * The casts require the stored listener to be a SuggestionListListener and the request a
   * SuggestionListRequest. Otherwise a ClassCastException is thrown.
   */
  @Override
  public void handleSuggestionList(com.jalnetec.nb.search.singlesearch.SuggestListResult list, com.jalnetec.nb.NBRequest callback)
  {
    ((SuggestionListListener)mListener).onSuggestionList(new SuggestionListInformationImpl(list), (SuggestionListRequest)mRequest);
  }
}
