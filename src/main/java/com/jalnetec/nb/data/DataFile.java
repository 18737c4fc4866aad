package com.jalnetec.nb.data;

/**
 * DataFile carries a file name and an associated object.
 *
 */
public interface DataFile {
    // status codes of a data file
    public static final int STATUS_0 = 0;
    /**
     * The STATUS_ constants are plain ints from 0 to 5. Nothing in this interface returns or
     * checks them.
     */
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;

    /**
     * Retrieves the name of the data file.
     *
     * @return A String object representing the name of the data file..
     */
    public String getFileName();
    /**
     * Retrieves the object associated with the DataFile.
     *
     * @return An ANY object that is the data associated with the DataFile.
     */
    public Object getContent();
}
