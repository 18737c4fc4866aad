/*
 * Downloads files by URL into a shareables folder under the app cache directory and remembers each
 * URL's local path, so a repeat request returns the stored file without a network call.
 * afterInject empties and recreates the folder, and onDestroyed deletes it. getByUrl returns a
 * Single that downloads on the io scheduler and delivers on the Android main thread. The
 * URL-to-path map is shared between the calling thread and download threads and is guarded by
 * synchronizing on it.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

import com.jallatro.trafficcarma.data.iface.IApplicationObserver;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class CachedFileService implements IApplicationObserver {

    private static final String FILE_CACHE_DIR_NAME = "shareables";
    private static final Logger log = LoggerFactory.getLogger(CachedFileService.class);

    @SuppressWarnings("unused")
    @RootContext
    protected Context context;
    @SuppressWarnings("unused")
    @StringRes(resName = "label_file")
    String filePrefix;

    /**
     * Maps each URL to the absolute path of its downloaded file; an entry is added only after its
     * download has finished.
     */
    private HashMap<String, String> files = new HashMap<>();
    private File cacheDir;
    private ITrafficCarmaApplication trafficCarmaApplication;

    @SuppressWarnings("unused")
    @AfterInject
    protected void afterInject() {
        // The root context must implement ITrafficCarmaApplication or this cast throws. Deleting
        // before creating gives each new instance an empty folder, dropping files left by an
        // earlier process.
        this.trafficCarmaApplication = (ITrafficCarmaApplication) this.context;
        this.deleteCacheDirectory();
        this.cacheDir = this.createCacheDirectory();
    }

    public Single<File> getByUrl(String url) {
        String cachedPath;
        // Requests for the same uncached URL made before its first download finishes each download
        // a separate copy; the last put wins.
        synchronized (files) {
            cachedPath = files.get(url);
        }
        if (cachedPath != null) {
            File cachedFile = new File(cachedPath);
            return Single.just(cachedFile);
        } else {
            return Single
                    .fromCallable(() -> {
                        URL urlConnection = new URL(url);
                        HttpURLConnection connection;
                        connection = (HttpURLConnection) urlConnection.openConnection();
                        InputStream input = null;
                        FileOutputStream output = null;
                        try {
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();
                        // createTempFile needs a prefix of at least three characters. For a URL
                        // ending in report.pdf the name is the prefix, a generated middle part and
                        // .pdf; a URL without an extension gets the suffix ".".
                        File file = File.createTempFile(filePrefix, "." + FilenameUtils.getExtension(url), cacheDir);
                        output = new FileOutputStream(file);

                        IOUtils.copy(input, output);
                        // Both streams are closed before the map update, so the file is complete
                        // when its path is published. closeQuietly in finally handles failure
                        // paths and ignores the repeated close.
                        input.close();
                        output.close();

                        synchronized (files) {
                            files.put(url, file.getAbsolutePath());
                        }

                        return file;
                        } finally {
                            IOUtils.closeQuietly(input);
                            IOUtils.closeQuietly(output);
                            connection.disconnect();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * mkdir returns false, and the result is ignored, when the folder already exists; the File is
     * returned either way.
     */
    private File createCacheDirectory() {
        String filePath = FilenameUtils.concat(this.context.getCacheDir().getPath(), FILE_CACHE_DIR_NAME);
        File directory = new File(filePath);
        directory.mkdir();
        return directory;
    }

    /**
     * FileUtils.deleteDirectory returns quietly when the folder is absent; I/O failures are only
     * logged.
     */
    private void deleteCacheDirectory() {
        String filePath = FilenameUtils.concat(this.context.getCacheDir().getPath(), FILE_CACHE_DIR_NAME);
        File directory = new File(filePath);
        try {
            FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void onDestroyed() {
        this.deleteCacheDirectory();
    }

    @Override
    public void onBackgrounded() {
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onForegrounded() {

    }

}
