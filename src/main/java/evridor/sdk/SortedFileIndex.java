package evridor.sdk;

import com.jalnetec.pal.store.FileStore;

/**
 * <code>SortedFileIndex</code> encapsulates methods for storing filenames in a
 * sorted order, ordered by the sort key the file store reports for each file.
 */
public class SortedFileIndex {

    /**
     * Holds at most the initial capacity of entries. Unused slots are null and appear only at the
     * end.
     */
    private String[] entries;
    private final FileStore store;
    private final String basePath;

    /**
     * Creates an index
     * 
     * @param min
     *            The list capacity
     * @param basePath
     *            The base directory for the list
     */
    public SortedFileIndex(int min, String basePath) {
        this.entries = new String[min];
        this.store = NavContext.getInstance().getSession().getFileStore();
        this.basePath = basePath;
    }

    /**
     * Update file list in index and return sorted list
     * 
     * @return Sorted list of file names
     */
    public String[] listSorted() {
        // The returned array is the internal one and can contain trailing nulls.
        String[] files = store.list(basePath);
        entries = new String[entries.length];
        for (int i = 0; i < files.length; i++) {
            insertSorted(files[i]);
        }
        return entries;
    }

    /**
     * insert in index; a file that sorts after all entries of a full index is
     * not stored
     * 
     * @param filename
     *            The filename to be placed
     */
    public void insertSorted(String filename) {
        // Entries are kept in ascending sort-key order. A new file goes before the first entry
        // with an equal or larger key.
        int pos = 0;

        for (; pos < entries.length; pos++) {
            if (entries[pos] == null) {
                entries[pos] = filename;
                return;
            }
            if (store.lastModified(resolvePath(filename)) <= store.lastModified(resolvePath(entries[pos])))
                break;
        }

        if (pos >= entries.length)
            return;

        String[] extlist = entries;
        // Shifting right drops the last entry of a full index. Example: capacity 3, keys [1, 5,
        // 9], inserting key 5 gives [1, 5new, 5].
        for (int j = extlist.length - 1; j > pos; j--) {
            extlist[j] = extlist[j - 1];
        }
        extlist[pos] = filename;
        entries = extlist;
    }

    /**
     * resolve full path of filename
     * 
     * @param filename
     *            file name to be resolved
     * @return full path
     */
    protected String resolvePath(String filename) {
        return basePath + "/" + filename;
    }
}
