package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.InputStream;

/**
 * Callbacks through which download data items are handed to the client.
 */
public interface DownloadListener
{
    
    /**
     * Returns the URL of the download item described by the request.
     * 
     * @param request
     *            a DataRequest object holding information about the request
     * @return String download item URL
     */
    public String onBuildDownloadItemUrl(DataRequest request);

    /**
     * Passes a received data stream to the client.
     * 
     * @param id
     *            an id of the downloaded data item
     * @param request
     *            a DataRequest object holding information about the request
     * @param stream
     *            received data stream
     * @return true if the data has been processed
     */
    public boolean onDownloadItemStreamAvailable(int id, DataRequest request, InputStream stream);

    /**
     * Reports the completion status of a processed data item.
     * 
     * @param id
     *            an id of the downloaded data item
     * @param request
     *            a DataRequest object holding information about the request
     * @param status
     *            the completion status
     */
    public void onDownloadItemProcessed(int id, DataRequest request, int status);

    /**
     * Reports an error for a data item.
     * 
     * @param id
     *          an id of the downloaded data item
     * @param request
     *          a DataRequest object holding information about the request
     * @param  exception
     *          the NBException which describes the error
     */
	public void onDownloadItemError(int id, DataRequest request, NBException exception);

}
