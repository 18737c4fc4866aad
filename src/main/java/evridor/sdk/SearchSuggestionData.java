/*
 * Mutable suggestion entry that holds a display line and its SearchFilter. Both getters return
 * null until their setters have been called.
 */
package evridor.sdk;

import com.jalnetec.nb.search.SearchFilter;

public class SearchSuggestionData implements com.jalnetec.nb.search.singlesearch.SuggestionItem

{
	 private SearchFilter filter;
	 private  String line1;
	 public void setFilter(SearchFilter aFilter){
		 filter=aFilter;
	 }
	 public void setLine1(String l1){
		 line1=l1;
	 }
	 @Override
	 public String getLine1(){
		 return line1;
	 }
	 @Override
	 public SearchFilter getSearchFilter(){
		 return filter;
	 }
	 
	 
}
