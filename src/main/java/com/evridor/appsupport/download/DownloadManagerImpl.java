package com.evridor.appsupport.download;

import android.content.Context;
import android.util.Log;

import com.evridor.appsupport.analytics.AnalyticsRequest;
import com.evridor.common.LTKContext;
import com.jalnetec.nb.NBException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import evridor.sdk.ApnNetworkProvider;
import evridor.sdk.DataRequest;
import evridor.sdk.DownloadListener;
import evridor.sdk.DownloadManager2;

/**
 * Downloads one URL into a file by appending to it, so a later download resumes from the bytes
 * already on disk.
 */
public class DownloadManagerImpl implements DownloadListener {

    /**
     * Equality and hash use only the url, so two items for the same url are equal whatever their
     * offsets.
     */
    static private class UrlDownloadItem extends DataRequest {
	public final String url;
	public final int offset;

	public UrlDownloadItem(int priority, String url, int offset) {
	    super(priority, offset);
	    this.url = url;
		this.offset = offset;
	}
	
	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    if (!(o instanceof UrlDownloadItem)) return false;
	    
	    UrlDownloadItem r = (UrlDownloadItem)o;
	    return this.url.equals(r.url);
	}
	
	@Override
	public int hashCode() {
	    return url.hashCode();
	}
	
	@Override
	public String toString() {
	    return "url:" + url.toString();
	}
    }
    
    private static String TAG      = "DownloadManagerImpl";

    private DownloadManager2 downloader;
    
    public DownloadManagerImpl(LTKContext ltkContext, Context context) {
        if (ltkContext == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        releaseDownloader();
        // This object is the downloader's DownloadListener, so all results come back through the
        // callbacks below.
        downloader = new DownloadManager2(new ApnNetworkProvider(context, true), this, 1);
    }
    
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED  = 1;
    public static final int RESULT_CANCELED = 2;
    
    public interface UrlDownloadListener {
        /**
         * Called when a download is processed. The result argument is one of
         * RESULT_SUCCESS, RESULT_FAILED or RESULT_CANCELED.
         * 
         * @param result
         */
        public void onUrlDownloadProcessed(int result);
        
        /**
         * Called when a download is processed and successfully downloaded.
         * Note: this might not be called.
         */
        public void onUrlDownloaded();
        
    }
    
    /**
     * An extended interface of UrlDownloadListener for download data of url progressively.
     * @see UrlDownloadListener
     */
    public interface UrlDownloadListenerWithChunkData extends UrlDownloadListener{
        /**
         * Called when a set of binary is downloaded, (InputStream -> byte[]).
         * The callback will be called multi-times and the downloaded byte[] will be append to a file
         * defined in upper level.
         * 
         * SDK call this method to notify Client to cancel a download request item. 
         * If client would like to cancel the request, return false; otherwise return true.
         * 
         * @param dataBuffer the data buffer for the binary
         * @param offset offset in the data buffer
         * @param length length in the buffer
         * @return false to cancel the download request item, true to continue
         */
        public boolean onChunkDataDownloaded(byte[] dataBuffer, int offset, int length);
        
    }
    
    private String filename;
    private int   offset;
    private UrlDownloadListener listener;
    
    /**
     * Appends to filename, matching the offset taken from the file's current length. Each read is
     * at most 1000 bytes and is written before the chunk callback sees it.
     */
    private void writeToFile(InputStream input) throws Exception {
        FileOutputStream fos = new FileOutputStream(filename, true);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        
        byte[] buffer = new byte[1000];
        int bytesRead;
        try {
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, bytesRead);
                // Only a chunk listener returning false stops the loop. That chunk has already
                // been written. The buffer is reused on the next read, so a listener must copy any
                // data it keeps.
                if(!(listener != null && listener instanceof UrlDownloadListenerWithChunkData 
                                && !((UrlDownloadListenerWithChunkData) listener).onChunkDataDownloaded(buffer, 0, bytesRead))){
                }else{
                    break;
                }
            }
            bos.flush();

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so onDownloadItemStreamAvailable can report RESULT_FAILED.
            throw e;
        }finally{
            // Closing runs after a normal end, a stop by the chunk listener, or a failure.
            bos.close();
            fos.close();
        }
    }
    
    private void loadOffset(String filename) {
        File file = new File(filename);
        // A missing file starts at offset 0. An existing file resumes from its length: for
        // example, 4096 bytes on disk makes the request start at offset 4096.
        this.offset = file.exists() ? (int)file.length() : 0;
    }
    
    private void releaseDownloader() {
        if (downloader != null) {
            downloader.pause();
            downloader.removeAll();
            downloader.destroy();
            downloader = null;
        }
    }

    public void download(String url, String filename) {
        // Queued and running items are cleared before the url check, so even a null or empty url
        // stops the current download.
        downloader.pause();
        downloader.removeAll();

        if (url == null || url.length() == 0) {
            return;
        }
        this.filename = filename;
        loadOffset(this.filename);
        
        UrlDownloadItem item = new UrlDownloadItem(0, url, offset);
        downloader.addItem(item);
        downloader.start();
    }

    @Override
    public String onBuildDownloadItemUrl(DataRequest dataRequest) {
        return ((UrlDownloadItem) dataRequest).url;
    }

    @Override
    public void onDownloadItemError(int requestId, DataRequest dataRequest, NBException e) {
        Log.e(TAG, "onDownloadItemError, error", e);
        AnalyticsRequest.logAppError(e.getErrorCode(), "download error, error message:" + e.getMessage());
    }

    @Override
    public void onDownloadItemProcessed(int requestId, DataRequest dataRequest, int result) {
        Log.d(TAG, "onDownloadItemProcessed, result:" + result);
        if (listener != null) {
            listener.onUrlDownloadProcessed(result);
        }
    }

    @Override
    public boolean onDownloadItemStreamAvailable(int requestId, DataRequest dataRequest, InputStream input) {
        // A write failure reports RESULT_FAILED here and returns false. onUrlDownloaded follows
        // any write that did not throw, including one stopped by the chunk listener.
        try {
            writeToFile(input);
        } catch (Exception e) {
        	Log.e(TAG, "write file fail", e);
            if (listener != null) {
                listener.onUrlDownloadProcessed(RESULT_FAILED);
            }
            e.printStackTrace();
            return false;
        }
        if (listener != null) {
            listener.onUrlDownloaded();
        }
        
        return true;
    }
    
    /**
     * Only one listener is held. A later call replaces the earlier one, and null turns off the
     * callbacks.
     */
    public void setUrlDownloadListener(UrlDownloadListener listener) {
        this.listener = listener;
    }

}
