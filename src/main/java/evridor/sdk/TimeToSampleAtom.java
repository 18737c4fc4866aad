/*
 * Keeps a version, entry count, sample count and sample duration as single ints. readData reads
 * them in that order, and write emits the size and name header followed by the same four values.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class TimeToSampleAtom extends Atom
{
	private int version;
	private int entryCount;
	private int sampleCount;
	private int sampleDuration;
	private static int  entrySize = 8;

	
	public TimeToSampleAtom( int size, String name )
	{
		super( size, name );
	} 

	public int getEntryCount()
	{
		return entryCount;
	}
	
	public int getSampleCount()
	{
		return sampleCount;
	}
	
	@Override
	public void readData( DataInputStream input )
	{
		try
		{
			version = input.readInt();
			entryCount = input.readInt();
			sampleCount = input.readInt();
			sampleDuration = input.readInt();
		} catch( Exception e )
		{
			System.out.println( "Error: SttsAtom.readAtom()" );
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
			// getBytes encodes the name with the platform default charset.
			output.write( name.getBytes() );  
			output.writeInt( version );
			output.writeInt( entryCount );
			output.writeInt( sampleCount );
			output.writeInt( sampleDuration );
		}
		catch( Exception e )
		{
			System.out.println( "Error: SttsAtom.writeAtom()" );
			System.out.println( e.toString() );
			throw new RuntimeException( e );
		}
	}
	
	/**
	 * Changes only the stored count and does not adjust size.
	 */
	public void setEntryCount( int count )
	{
		entryCount = count;
	}
	
	public void addSamples( int samples )
	{
		// Adds to the single sample count, e.g. 100 followed by addSamples(20) writes 120;
		// sampleDuration stays unchanged.
		sampleCount += samples;
	}
}
