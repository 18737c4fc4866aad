/*
 * Implements a file store over java.io.File and Android storage APIs, where paths that begin with
 * a configured custom URI are read from the application's assets instead of the file system. One
 * shared instance is created lazily by getInstance and dropped by clearInstance or destroy. While
 * a write or delete runs, its path is recorded in pendingPaths, and readBytes and deleteFile check
 * that list to refuse work on a path in progress. Deletion with progress first moves a path aside
 * to a hidden name through renameAside, then sizes and removes the moved trees recursively. unzip
 * extracts archives and recurses into nested .zip entries.
 */
package evridor.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.jalnetec.pal.store.DeleteProgress;
import com.jalnetec.pal.store.FileStore;
import com.jalnetec.pal.store.NBFileOperationException;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.NBFile;
import com.jalnetec.pal.store.NBInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File store backed by the local file system and, for paths starting with the
 * custom URI, by the application's assets.
 */
public class FileStore2 implements FileStore {

    /**
     * Lazily created shared instance; once set, getInstance ignores the context passed to later
     * calls until clearInstance or destroy resets it to null.
     */
    private static FileStore2 instance;

    /**
     * Prefix that marks a path as an asset path; it stays null until setCustomUri accepts a value
     * starting with assets: in any letter case, and is reset to null when a later value is
     * rejected.
     */
    private String customUri;

    /**
     * Taken from the context in the constructor and used by readAsset and openAsset to open asset
     * paths.
     */
    private AssetManager assets;

    /**
     * Kept so that databasePath can ask the context where a named database lives.
     */
    private Context context;

    /**
     * Package-private, so callers outside the package go through getInstance; a null context is
     * rejected before anything is stored.
     */
    FileStore2(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context : null");
        }
        this.context = context;
        assets = this.context.getAssets();
    }

    /**
     * Drops only the static reference, so the next getInstance call builds a new store from its
     * own context while existing references keep working.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Paths that are currently being written or deleted
     */
    private Vector pendingPaths = new Vector();

    /**
     * Delegates to File.renameTo, so an ordinary failure comes back as false; any exception thrown
     * on the way is logged and also yields false.
     */
    @Override
    public boolean rename(String filename, String newName) {
        try {
            return new File(filename).renameTo(new File(newName));
        } catch (Exception e) {
            DebugLog2.logException(e);
        }
        return false;
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount
     * reports a different state and gives false.
     */
    @Override
    public boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Free bytes are block size times available blocks, with the block count widened to long
     * first, so 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 instead of overflowing
     * int; -1 signals that storage is not mounted.
     */
    @Override
    public long externalAvailableBytes() {
        if (isExternalMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            return stat.getBlockSize() * (long) stat.getAvailableBlocks();
        } else {
            return -1;
        }
    }

    /**
     * Used bytes are block size times (total minus available blocks): with 4096-byte blocks, 1000
     * total and 250 available this is 4096 * 750 = 3,072,000. It returns -1 when not mounted,
     * matching externalAvailableBytes.
     */
    @Override
    public long externalUsedBytes() {
        if (isExternalMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long totalBlocks = stat.getBlockCount();
            return blockSize * (totalBlocks - availableBlocks);
        } else {
            return -1;
        }
    }

    /**
     * Same calculation as externalAvailableBytes but against the internal data directory, with no
     * mount check, so it never returns -1.
     */
    @Override
    public long dataAvailableBytes() {
        // Data is in internal memory
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Internal data directory counterpart of externalUsedBytes: block size times the blocks that
     * are not available.
     */
    @Override
    public long dataUsedBytes() {
        // Data is in internal memory
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();
        return blockSize * (totalBlocks - availableBlocks);
    }

    /**
     * Copies the input stream into filename in 8192-byte chunks and returns 0 on success or an
     * error code. The optional tracker gets onStart, then onProgress with the running byte count,
     * then either onError or onComplete. The output file is opened only after the first read that
     * is not end of stream, so a stream that is empty from the start fails with code 13 without
     * creating or truncating the file.
     */
    @Override
    public int writeStream(String filename, InputStream inputStream,
            FileStore.ProgressListener tracker) {
        int bufSize = 8192;
        byte[] buf = new byte[bufSize];
        long count = 0;
        BufferedOutputStream bos = null;
        FileOutputStream os = null;
        int read;
        if (tracker != null) {
            tracker.onStart();

        }
        try {
            while (true) {
                try {
                    // A socket timeout becomes code 2 and any other read failure code 13; both
                    // leave the loop through the NBFileOperationException handler below.
                    read = inputStream.read(buf, 0, bufSize);
                } catch (SocketTimeoutException e) {
                    throw new NBFileOperationException(2,
                            "network stream timed out for " + filename, e);
                } catch (IOException e) {
                    throw new NBFileOperationException(13,
                            "error reading network stream for " + filename, e);
                }
                // End of stream after at least one byte ends the copy normally; the next check
                // handles end of stream before any data arrived.
                if (read == -1 && count != 0) {
                    break;
                }
                if (read == -1 && count == 0) {
                    throw new NBFileOperationException(13,
                            "the size of input stream is 0. " + filename);
                }

                // count is the total read so far and is the value onProgress receives, for example
                // 8192 and then 16384 for two full chunks.
                count += read;
                // Open failures are split into code 10 when the path cannot be opened and code 11
                // when a security check refuses it.
                if (bos == null) {
                    try {
                        os = new FileOutputStream(filename);
                        bos = new BufferedOutputStream(os, bufSize);
                    } catch (FileNotFoundException e) {
                        throw new NBFileOperationException(10,
                                "error opening " + filename, e);
                    } catch (SecurityException e) {
                        throw new NBFileOperationException(11,
                                "permission error opening " + filename, e);
                    }
                }
                try {
                    bos.write(buf, 0, read);
                } catch (IOException e) {
                    throw new NBFileOperationException(12,
                            "error writing to " + filename, e);
                }
                if (tracker != null) {
                    tracker.onProgress(count);
                }
            }
            // The flush sits inside the try, so a flush failure reaches the handlers below and is
            // reported instead of passing silently.
            if (bos != null) {
                bos.flush();
            }
        } catch (NBFileOperationException nbfoe) {
            if (tracker != null) {
                tracker.onError(nbfoe);
            }
            return nbfoe.getErrorCode();
        } catch (InterruptedIOException iioe) {
            if (tracker != null) {
                tracker.onError(new NBFileOperationException(2,
                        iioe.getMessage(), iioe));
            }
            return 2;
        } catch (Exception e) {
            if (tracker != null) {
                tracker.onError(new NBFileOperationException(1,
                        e.getMessage(), e));
            }
            return 1;
        } finally {
            // Close failures are only logged, so they never change the returned code.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                    DebugLog2.logException(e1);
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e2) {
                    DebugLog2.logException(e2);
                }
            }
        }
        // Reached only when no exception was caught, because every handler above returns.
        if (tracker != null) {
            tracker.onComplete();
        }
        return 0;
    }

    /**
     * Moves the target aside with renameAside, then deletes every returned path, including earlier
     * leftovers with hidden names. Byte totals are computed only when a listener is present,
     * because deleteRecursive updates progress only in that case. onComplete is called whether or
     * not anything existed.
     */
    @Override
    public void deleteWithProgress(String file,
            FileStore.ProgressListener listener) {
        // One shared accumulator for total bytes, deleted bytes and last reported percent, passed
        // through every deleteRecursive call.
        DeleteProgress progress = new DeleteProgress();
        try {
            // The rename comes first, so the original path is free again at once, even while the
            // moved copy is still being deleted.
            Vector dirs = renameAside(file);
            if (dirs != null) {
                if (listener != null) {
                    listener.onStart();
                    // Totals cover all moved paths before any deletion starts, so the percentage
                    // is measured against the whole job rather than one directory.
                    for (int i = 0; i < dirs.size(); i++) {
                        progress.totalBytes += directorySize((String) dirs
                                .elementAt(i));
                    }
                }

                for (int i = 0; i < dirs.size(); i++) {
                    // A false result for one path does not stop the remaining paths from being
                    // tried.
                    deleteRecursive((String) dirs.elementAt(i), listener,
                            progress);
                }
            }
            if (listener != null) {
                listener.onComplete();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new NBFileOperationException(e));
            }
        }
    }

    /**
     * returns true if successful, false if there is an error
     */
    @Override
    public boolean writeBytes(String file, byte[] bytes, int offset, int length) {
        // Replaces the file with exactly bytes[offset, offset + length). An existing file is
        // deleted and recreated; otherwise missing parent directories are made first. While the
        // write runs the path is in pendingPaths, so readBytes returns null and deleteFile refuses
        // for a matching path string.
        FileOutputStream fos = null;
        try {
            File thisFile = new File(file);
            // Registered before any change to the disk and removed again on both the success and
            // the failure path.
            pendingPaths.add(file);
            if (thisFile.exists()) {
                thisFile.delete();
                File newFile = new File(thisFile.getAbsolutePath());
                newFile.delete();
            } else if (!new File(thisFile.getPath()).exists()) {
                // getParent is null for a bare file name, and new File(null) then throws, so the
                // write is logged and reported as false.
                String parentDir = thisFile.getParent();
                File parentDirectory = new File(parentDir);
                parentDirectory.mkdirs();
            }
            thisFile.createNewFile();
            fos = new FileOutputStream(thisFile);
            fos.write(bytes, offset, length);
            pendingPaths.remove(file);
            thisFile.setLastModified(System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            pendingPaths.remove(file);
            // Any failure, including one from creating the file or its directories, is logged and
            // the method returns false.
            DebugLog2.logExceptionCategory(e, 2251799813685248L);

        } finally {
            closeOutput(fos);
        }
        return false;
    }

    /**
     * Deletes children depth first and then the path itself, returning the result of that final
     * delete; the first child that cannot be deleted stops the walk and leaves its parents in
     * place. With a listener, each removed entry adds its length to deletedBytes, and onProgress
     * fires only when the integer percentage changes, so 512 of 2048 bytes reports 25 once.
     */
    private boolean deleteRecursive(String file,
            FileStore.ProgressListener listener,
            DeleteProgress progress) {
        File thisFile = new File(file);
        if (thisFile.isDirectory()) {
            String sDir[] = thisFile.list();
            for (int i = 0; i < sDir.length; i++) {
                String fullPath = file + File.separator + sDir[i];
                if (!deleteRecursive(fullPath, listener, progress)) {
                    return false;
                }
            }
        }
        if (listener != null) {
            progress.deletedBytes += thisFile.length();
            // The percentage is computed in float; if totalBytes is 0, a 0/0 division gives NaN,
            // which the cast turns into 0, and a positive count over 0 gives infinity, which
            // becomes Long.MAX_VALUE.
            long currentProgress = (long) (progress.deletedBytes * 100F / progress.totalBytes);
            if (currentProgress != progress.lastPercent) {
                progress.lastPercent = currentProgress;
                listener.onProgress(progress.lastPercent);
            }
        }
        return thisFile.delete();
    }

    /**
     * Same effect as clearInstance: only the static reference is cleared, and this object's fields
     * are left as they are.
     */
    public void destroy() {
        instance = null;

    }

    /**
     * Reads the whole file through readBytes, so asset paths and pending paths behave as they do
     * there, then splits it with a BufferedReader using the platform default charset. A missing,
     * pending or empty file gives null rather than an empty array. The terminators \n, \r and \r\n
     * are all accepted and dropped from each line.
     */
    @Override
    public String[] readLines(String file) {
        Vector vLines = null;
        try {
            byte buf[] = readBytes(file);
            if (buf == null || buf.length == 0) {
                return null;
            }

            vLines = new Vector();

            ByteArrayInputStream stream = new ByteArrayInputStream(buf);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    stream));
            String thisLine = "";
            while ((thisLine = reader.readLine()) != null) {
                vLines.addElement(thisLine);
            }

        } catch (IOException e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
        }
        return (String[]) vLines.toArray(new String[] {});
    }

    /**
     * Asset paths are read from assets. For other paths each // is collapsed to / before the
     * pending check, so a path being written returns null rather than a partial file. A missing
     * file also gives null; an existing one is read with a single read call into a buffer sized
     * from its length.
     */
    @Override
    public byte[] readBytes(String file) {

        byte buf[] = null;
        FileInputStream fis = null;

        try {
            if (isAssetPath(file)) {
                return readAsset(file);
            }

            String path = file.replaceAll("//", "/");
            if (isPending(path)) {
                return null;
            }
            File thisFile = new File(path);
            if (!thisFile.exists()) {
                return buf;
            }

            buf = new byte[(int) thisFile.length()];
            fis = new FileInputStream(thisFile);
            fis.read(buf);
            return buf;
        } catch (IOException e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
            return null;
        } finally {
            closeInput(fis);
        }
    }

    /**
     * Opens the asset at the part of the path after the scheme, sizes the buffer from available()
     * and fills it with one read; a failed open is logged and returns null.
     */
    private byte[] readAsset(String file) {
        byte[] buf = null;
        InputStream fis = null;

        try {
            fis = assets.open(stripScheme(file));
            int available = fis.available();
            buf = new byte[available];
            fis.read(buf);
            // Closing and nulling inside the try keeps the finally block from closing the stream a
            // second time.
            fis.close();
            fis = null;
        } catch (IOException e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    DebugLog2.logExceptionLevel(e1,
                            2251799813685248L, (byte) 1);
                }
            }
        }
        return buf;
    }

    /**
     * True only when a non-empty custom URI is set and the path is non-empty and starts with it
     * exactly, so the prefix match is case-sensitive even though setCustomUri accepts the scheme
     * in any case.
     */
    private boolean isAssetPath(String file) {
        boolean hasCustomURI = customUri != null && !customUri.equals("");
        boolean hasFileName = file != null && !file.equals("");
        return (hasCustomURI && hasFileName && file.startsWith(customUri));
    }

    /**
     * Exact string match against pendingPaths, so two spellings of the same file count as
     * different paths.
     */
    private boolean isPending(String target) {
        if (pendingPaths.contains(target)) {
            return true;
        }
        return false;
    }

    /**
     * Flushes before closing; an IOException from either step is logged and swallowed, so callers
     * in finally blocks do not throw.
     */
    private void closeOutput(OutputStream fos) {
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
        }
    }

    private void closeInput(InputStream fis) {
        try {
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
        }
    }

    private String stripScheme(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("invalid path : null");
        }
        int i = uri.indexOf(":");
        if (uri.indexOf("/", i + 1) == i + 1) {
            i++;
        }
        return uri.substring(i + 1);
    }

    /**
     * Checks the file system only; asset paths are not recognised here.
     */
    @Override
    public boolean exists(String file) {
        File thisFile = new File(file);
        return thisFile.exists();
    }

    /**
     * Returns false without touching the disk when the path is pending, and false when it does not
     * exist; true means the file existed when deletion was attempted. Runtime failures are logged
     * and rethrown as NimStoreException after the pending entry is removed.
     */
    @Override
    public boolean deleteFile(String file) {
        if (isPending(file)) {
            return false;
        }
        try {
            boolean deferred = false;
            File thisFile = new File(file);
            if (thisFile.exists()) {
                pendingPaths.add(file);
                thisFile.delete();
                pendingPaths.remove(file);
                deferred = true;
            }
            return deferred;
        } catch (Exception e) {
            pendingPaths.remove(file);
            DebugLog2.logExceptionCategory(e, 2251799813685248L);

            throw new NimStoreException(e.getMessage());
        }
    }

    /**
     * Total bytes under a path: a file's length, or the recursive sum for a directory. A single /
     * is appended, so child paths join correctly whether or not the caller ended the path with
     * one.
     */
    @Override
    public long size(String file) {

        File thisFile = new File(file);
        long size = 0;

        if (thisFile.isDirectory()) {
            String sDir[] = null;
            if (!file.endsWith("/")) {
                file += "/";
            }
            sDir = thisFile.list();
            for (int i = 0; i < sDir.length; i++) {
                String fullPath = file + sDir[i];
                size += size(fullPath);
            }
        } else {
            size = thisFile.length();
        }
        return size;
    }

    /**
     * Same sum as size but joins children with File.separator; deleteWithProgress uses it to fill
     * totalBytes before deleting.
     */
    private long directorySize(String file) {

        File thisFile = new File(file);
        long size = 0;

        if (thisFile.isDirectory()) {
            String sDir[] = thisFile.list();
            for (int i = 0; i < sDir.length; i++) {
                String fullPath = file + File.separator + sDir[i];
                size += directorySize(fullPath);
            }
        } else {
            size = thisFile.length();
        }
        return size;
    }

    /**
     * Gives 0 for a missing file, as File.lastModified does.
     */
    @Override
    public long lastModified(String file) {
        return new File(file).lastModified();
    }

    /**
     * Also false when the directory already exists, since mkdirs reports true only when it created
     * something.
     */
    @Override
    public boolean makeDirectories(String path) {
        File dir = new File(path);
        return dir.mkdirs();
    }

    /**
     * Moves the given path aside to the first free hidden name of the form
     * ".N_name" in the same parent directory, so that it can be deleted
     * later.
     *
     * @param path
     *            full path of the file or directory
     * @return the full paths of the hidden names that already existed,
     *         followed by the new location if the path existed and was
     *         renamed
     */
    @Override
    public Vector renameAside(String path) {
        File del = new File(path);
        Vector dirs = new Vector();
        File dirf;
        int suffix = 0;
        File prev = null;
        // Tries .0_name, .1_name and so on; each candidate that already exists is added once the
        // next one is tried. So with .0_a and .1_a present, the list starts with those two and
        // .2_a becomes the free slot.
        do {
            if (prev != null) {
                dirs.add(prev.getAbsolutePath());
            }
            String dir = del.getParent() + File.separator + "." + (suffix++)
                    + "_" + del.getName();
            dirf = new File(dir);
            prev = dirf;
        } while (dirf.exists());

        // The free slot is appended whenever the original existed, so a missing path returns only
        // the leftovers, which may be an empty list.
        if (del.exists()) {
            del.renameTo(prev);
            dirs.add(prev.getAbsolutePath());
        }

        return dirs;
    }

    /**
     * Sets the modification time to now; it gives false when the file is missing or the time
     * cannot be set, and an exception is logged and also gives false.
     */
    @Override
    public boolean touch(String target) {
        try {
            return new File(target).setLastModified(new Date().getTime());
        } catch (Exception e) {
            DebugLog2.logException(e);
            return false;
        }
    }

    /**
     * Accepts only values starting with assets: in any letter case. Any other value, including
     * null or empty, clears the current prefix before throwing, so asset lookups stop until a
     * valid value is set.
     */
    @Override
    public void setCustomUri(String baseURI) {
        if (baseURI == null || baseURI.equals("")
                || !(baseURI.toLowerCase().indexOf("assets:") == 0)) {
            this.customUri = null;
            throw new IllegalArgumentException("invalid customURI : " + baseURI);
        }
        this.customUri = baseURI;
    }

    /**
     * Chooses which file system to query from the path prefix: the data directory first, then
     * external storage when mounted, otherwise the path itself. A null or empty path gives 0, and
     * the result is available blocks times block size as long.
     */
    @Override
    public long availableSpace(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        }

        StatFs stat = null;

        // first, try the data directory
        if (path.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        } else if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())
                && path.startsWith(Environment.getExternalStorageDirectory()
                        .getAbsolutePath())) {
            stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
        }
        // otherwise, ask for the path itself
        else {
            // StatFs rejects a path it cannot query with IllegalArgumentException, which becomes 0
            // here.
            try {
                stat = new StatFs(path);
            } catch (IllegalArgumentException ignore) {
                return 0;
            }
        }

        return ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
    }

    /**
     * A null name gives null; otherwise it returns the context's absolute database path for that
     * name, which need not exist yet.
     */
    @Override
    public String databasePath(String name) {
        if (name == null) {
            return null;
        }
        File error = context.getDatabasePath(name);
        return error.getAbsolutePath();
    }

    @Override
    public NBFile openFile(String name) throws NBFileOperationException {
        return new FileHandle(name);
    }

    @Override
    public NBInputStream openStream(String path) {
        // Asset paths are opened through the asset manager and wrapped as a stream; other paths
        // are passed to FileByteStream as a path string.
        if (isAssetPath(path)) {
            return new FileByteStream(openAsset(path));
        }
        return new FileByteStream(path);
    }

    /**
     * Logs and returns null when the asset cannot be opened.
     */
    private InputStream openAsset(String path) {
        InputStream inputStream = null;
        try {
            inputStream = assets.open(stripScheme(path));
        } catch (IOException e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
        }
        return inputStream;
    }

    @Override
    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    /**
     * Returns File.list, which is null for a missing path or a non-directory; an exception is
     * logged and also gives null.
     */
    @Override
    public String[] list(String path) {
        String[] entries = null;
        try {
            File file = new File(path);
            entries = file.list();
        } catch (Exception e) {
            DebugLog2.logExceptionLevel(e, 2251799813685248L, (byte) 1);
        }
        return entries;
    }

    /**
     * Creates or resizes the file to exactly size bytes with RandomAccessFile.setLength after
     * making parent directories, so an existing longer file is truncated. A negative size or a
     * directory path gives false before the disk is touched. Any failure to create, resize or
     * close the file is logged and gives false.
     */
    @Override
    public boolean allocate(String path, int size) {
        // reject negative sizes
        if (size < 0) {
            return false;
        }
        File file = new File(path);
        // check if the file name is a directory
        if (file.isDirectory()) {
            return false;
        }
        // create the parent directory first
        File parent = file.getParentFile();
        if (null != parent) {
            parent.mkdirs();
        }

        // create file
        try {
            file.createNewFile();
        } catch (IOException e) {
            DebugLog2.logException(e);
            return false;
        } catch (SecurityException se) {
            DebugLog2.logException(se);
            return false;
        }

        // allocate space
        RandomAccessFile writer = null;
        try {
            writer = new RandomAccessFile(file, "rw");
            writer.setLength(size);// allocate the requested bytes
            return true;
        } catch (Exception e) {
            DebugLog2.logException(e);
            return false;
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    DebugLog2.logException(e);
                    return false;
                }
            }
        }

    }

    /**
     * Extracts archive name into directory path, creating that directory if it is missing and
     * parent directories for each entry. It returns 0 on success, the code carried by an
     * NBFileOperationException, or 14 for any other failure. Each entry's canonical target must be
     * the extraction directory or lie under it, so an entry such as ../x stops extraction with
     * code 14 instead of being written. Entries ending in .zip are written and then extracted by a
     * recursive call, and a non-zero result from it ends the loop.
     */
    @Override
    public int unzip(String path, String name) {
        byte[] buf = new byte[65536];
        int bytesRead = 0;
        // Stays 14 only when an exception other than NBFileOperationException escapes.
        int result = 14;
        ZipFile zipFile = null;
        BufferedInputStream in = null;
        BufferedOutputStream os = null;
        FileOutputStream fos = null;
        try {
            File file = new File(name);
            try {
                zipFile = new ZipFile(file);
            } catch (IOException e) {
                // A file that cannot be opened as a zip gives code 10.
                throw new NBFileOperationException(10);
            }
            File extractDir = new File(path);
            if (!extractDir.exists()) {
                extractDir.mkdir();
            }
            // The canonical form resolves .. and symbolic links, and the trailing separator keeps
            // a sibling such as /data/out2 from matching the prefix /data/out.
            String extractBase = extractDir.getCanonicalPath();
            String extractPrefix = extractBase.endsWith(File.separator)
                    ? extractBase : extractBase + File.separator;

            Enumeration entries = zipFile.entries();
            int status = 0;

            // status changes only after a nested archive has been extracted.
            while (status == 0 && entries.hasMoreElements()) {

                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                File target = new File(path, entryName);
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(extractBase)
                        && !targetPath.startsWith(extractPrefix)) {
                    throw new NBFileOperationException(14,
                            "invalid entry name " + entryName);
                }
                File parent = target.getParentFile();
                if (null != parent) {
                    parent.mkdirs();
                }

                if (!entry.isDirectory()) {
                    in = new BufferedInputStream(zipFile
                            .getInputStream(entry));
                    os = null;
                    fos = null;
                    try {
                        fos = new FileOutputStream(target);
                        os = new BufferedOutputStream(fos, 65536);
                    } catch (FileNotFoundException e) {
                        throw new NBFileOperationException(10,
                                "error opening " + target, e);
                    } catch (SecurityException e) {
                        throw new NBFileOperationException(11,
                                "permission error opening " + target, e);
                    }

                    while (true) {
                        try {
                            bytesRead = in.read(buf, 0, 65536);
                        } catch (IOException e) {
                            throw new NBFileOperationException(14,
                                    "error reading zip stream for " + target, e);
                        }
                        if (bytesRead == -1) {
                            break;
                        }
                        try {
                            os.write(buf, 0, bytesRead);
                        } catch (IOException e) {
                            throw new NBFileOperationException(12,
                                    "error writing to " + target, e);
                        }
                    }
                    // On success each entry's streams are closed here; after a failure the finally
                    // block closes whatever the last entry left open.
                    os.flush();
                    os.close();
                    in.close();
                    fos.close();
                }

                // nested archives are extracted as well
                if (entryName.endsWith(".zip")) {
                    String tempZipDest = target.getParent();
                    // The nested archive is extracted next to itself, and its entries are checked
                    // against that directory, not against the outer path.
                    status = unzip(tempZipDest, target.getAbsolutePath());

                }
            }
            zipFile.close();
            return status;
        } catch (NBFileOperationException e) {
            DebugLog2.logException(e);
            result = e.getErrorCode();
        } catch (Exception e) {
            DebugLog2.logException(e);
        } finally {
            closeInput(in);
            closeOutput(os);
            closeOutput(fos);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    DebugLog2.logException(e);
                }
            }
        }
        return result;
    }

    /**
     * Creates the shared instance on first use or after clearInstance or destroy; later calls
     * return it and ignore their context, and a null context on the call that creates it throws.
     */
    public static FileStore2 getInstance(Context context) {
        if (instance == null) {
            instance = new FileStore2(context);
        }
        return instance;
    }

}
