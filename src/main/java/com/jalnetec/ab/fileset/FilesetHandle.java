/*
 * Resource provider over an opened fileset. It counts entries, looks up names by index and
 * children by name, loads resource bytes, and can delete itself, clear its cache or reload.
 */
package com.jalnetec.ab.fileset;

import com.jalnetec.pal.media.ResourceProvider;

public interface FilesetHandle extends ResourceProvider {

	void setWritable(boolean writable);

	int getCount();

	Fileset getChildByName(String name) throws FilesetException;

	FilesetFile getFileData();

	String getNameAt(int index) throws IndexOutOfBoundsException;

	@Override
	byte[] loadResource(String name);

	void delete();
	void clearCache();

	void reload();
}
