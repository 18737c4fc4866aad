package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Table of fixed-size entries, each three 32-bit ints (12 bytes). entryCount is what gets written,
 * and it is kept apart from entries.size(); setEntryCount can make the two differ.
 */
class SampleToChunkAtom extends Atom
{
	private int version;
	private int entryCount;
	private Vector entries;
	private static int entrySize = 12;

	public class ChunkEntry
	{
		public int firstChunk;
		public int samplesPerChunk;
		public int sampleDescriptionIndex;

		/**
		 * If a read fails, the error is printed and rethrown.
		 */
		public ChunkEntry( DataInputStream input )
		{
			try
			{
				firstChunk = input.readInt();
				samplesPerChunk = input.readInt();
				sampleDescriptionIndex = input.readInt();
			}
			catch( Exception e )
			{
				System.out.println( "Error: StscAtom:TableItem.constructor()" );
				System.out.println( e.toString() );
				throw new RuntimeException( e );
			}
		}

		public void write( DataOutputStream output )
		{
			try
			{
				output.writeInt( firstChunk );
				output.writeInt( samplesPerChunk );
				output.writeInt( sampleDescriptionIndex );
			}
			catch( Exception e )
			{
				System.out.println( "Error: StscAtom:TableItem.write()" );
				System.out.println( e.toString() );
				throw new RuntimeException( e );
			}
		}
	}

	public SampleToChunkAtom( int size, String name )
	{
		super( size, name );
		entries = new Vector();
	}

	/**
	 * Append chunks to the chunk table.
	 * 
	 * @param chunkBase
	 *            Starting chunk index.
	 * @param chunkCount
	 *            Number of chunks to append.
	 * @param chunks
	 *            Description of the chunks.
	 * @return Number of bytes added to the end of the table.
	 */
	public int appendEntries( int chunkBase, int chunkCount, Vector chunks )
	{
		// For example, 3 appended chunks add 3 * 12 = 36 bytes.
		int bytesAdded = entrySize * chunkCount;
		ChunkEntry ce;

		// Add the new entries to the end of the table.
		for( int i = 0; i < chunkCount; i++ )
		{
			// chunks must hold at least chunkCount ChunkEntry objects. Each one is shifted in
			// place and the same object is added, so the caller's vector sees the new firstChunk.
			ce = (ChunkEntry) chunks.elementAt( i );
			
			// Offset the first chunk number by the chunk base.
			ce.firstChunk += chunkBase;
			entries.addElement( ce );
		}

		// Grows the atom size by the same bytes, so the size header that write emits matches the
		// longer table.
		this.growSize( entrySize * chunkCount );
		entryCount += chunkCount;

		return bytesAdded;
	}

	public int getEntryCount()
	{
		return entryCount;
	}

	public Vector getEntries()
	{
		return entries;
	}

	@Override
	public void readData( DataInputStream input )
	{
		try
		{
			version = input.readInt();
			entryCount = input.readInt();

			for( int i = 0; i < entryCount; i++ )
			{
				ChunkEntry entry = new ChunkEntry( input );
				entries.addElement( entry );
			}
		}
		catch( Exception e )
		{
			System.out.println( "Error: StscAtom.readAtom()" );
			System.out.println( e.toString() );
			throw new RuntimeException( e );
		}
	}

	@Override
	public void write( DataOutputStream output )
	{
		try
		{
			output.writeInt( size );
			output.write( name.getBytes() );

			output.writeInt( version );
			output.writeInt( entryCount );

			// Loops to entryCount, not entries.size(). If entryCount is larger, elementAt throws,
			// and the catch prints and rethrows it after a partial write.
			for( int i = 0; i < entryCount; i++ )
			{
				ChunkEntry ce = (ChunkEntry) entries.elementAt( i );
				ce.write( output );
			}
		}
		catch( Exception e )
		{
			System.out.println( "Error: StscAtom.writeAtom()" );
			System.out.println( e.toString() );
			throw new RuntimeException( e );
		}
	}

	public void setEntryCount( int count )
	{
		entryCount = count;
	}
}
