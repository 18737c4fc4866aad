/*
 * Parses a text listing of a file set into parallel arrays of names, aliases and sizes, plus a
 * Hashtable from alias to array index. The first line holds a timestamp and a count, followed by
 * one name, alias, size line per file. isValid reports true only after setChecked(true) on an
 * instance that parsed successfully.
 */
package evridor.sdk;

import java.util.Hashtable;

/**
 * Holds the parsed information of a file set.
 */
public final class FileSetInfo
{
	private static final char SEPARATOR = ',';
	boolean checked;
	long timestamp;
	int count;
	Hashtable indexByName;
	String[] fileNames;
	String[] aliases;
	int[] sizes;
	boolean valid;

	private FileSetInfo( long timestamp, int count, Hashtable indexByName, String[] fileNames,
			String[] aliases, int[] sizes, boolean valid )
	{
		this.timestamp = timestamp;
		this.count = count;
		this.indexByName = indexByName;
		this.fileNames = fileNames;
		this.aliases = aliases;
		this.sizes = sizes;
		this.valid = valid;
	}

	public static FileSetInfo parse( String[] lines )
	{
        if( LogFlags.DEBUG )
            DebugLog2.logMessage( "createInstance", 16384L, (byte) 8 );

		// Null or empty input yields an invalid instance with count 0 and null arrays instead of
		// an exception.
		if( lines == null || lines.length == 0 )
			return new FileSetInfo( 0, 0, null, null, null, null, false );

		String[] parts = StringUtils2.splitTrimmed( lines[0], ',', false );
		if( parts == null || parts.length != 2 )
			throw new IllegalArgumentException( "invalid fileset info" );


		long timestamp = Long.parseLong( parts[0] );
		int count = Integer.parseInt( parts[1] );

		String[] fileNames = new String[count];
		String[] aliases = new String[count];
		int[] sizes = new int[count];
		Hashtable indexByName = new Hashtable();

		// Line j is always index + 1. Having fewer than count + 1 lines makes lines[j] throw
		// ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
		for( int index = 0, j = 1; index < count; index++, j++ ) {

			parts = StringUtils2.splitTrimmed( lines[j], ',', false );
			if( parts == null || parts.length != 3 )
				throw new IllegalArgumentException( "invalid file info" );

			fileNames[index] = parts[0];
			// An empty alias falls back to the file name, so "a.dat,,12" is indexed under "a.dat".
			// If an alias repeats, the later index replaces the earlier one in the Hashtable.
			aliases[index] = parts[1].equals( "" ) ? parts[0] : parts[1];
			sizes[index] = Integer.parseInt( parts[2] );

			indexByName.put( aliases[index], new Integer( index ) );
		}

		return new FileSetInfo( timestamp, count, indexByName, fileNames, aliases, sizes, true );
	}

	void setChecked( boolean checked ) {
		this.checked = valid && checked;
	}

	boolean isValid() {
		return valid && checked;
	}
}
