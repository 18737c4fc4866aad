/*
 * Holds a fixed array of FilesetFile entries and returns that same array unchanged.
 */
package com.jalnetec.ab.fileset;

public class FileBatch {

    private FilesetFile[] files;

    public FileBatch(FilesetFile[] f) {
	this.files = f;
    }

    public FilesetFile[] getFiles() {
	return this.files;
    }
}
