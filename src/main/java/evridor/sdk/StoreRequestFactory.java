/*
 * Builds a TileDownloader for a route, backed by a TileStoreImpl rooted at the PARA_KEY_STORE_ROOT
 * entry of the parameter table.
 */
package evridor.sdk;

import java.util.Hashtable;

public class StoreRequestFactory implements  ResultFactory{

	private static final float DEFAULT_WEIGHT = .25f;
	

	@Override
	public RequestManager create(LabeledText route, Hashtable paraList) 
	{
		String root=String.valueOf(paraList.get("PARA_KEY_STORE_ROOT"));
		TileStoreImpl downloadCache=new TileStoreImpl(100,root);
		return new TileDownloader(route, paraList,downloadCache);
	}
	
	

}
