/*
 * Names one sync unit with a generation and an id and collects ResultEntry items in insertion
 * order; name, generation and id cannot change after construction.
 */
package evridor.sdk;

import java.util.Vector;

public class SyncRecord {
	private String name;
	private long generation;
	private long id;
	
	private Vector syncEntries = new Vector(1);
	
	public SyncRecord(String name, long generation, long id){
		this.name = name;
		this.generation = generation;
		this.id = id;
	}
	
	public void addSyncEntry(ResultEntry entry){
		syncEntries.addElement(entry);
	}
	
	/**
	 * Valid indices run from 0 to getSyncCount()-1; any other index makes Vector.elementAt throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public ResultEntry getSyncEntryAt(int i) throws IndexOutOfBoundsException {
		return (ResultEntry) syncEntries.elementAt(i);
	}
	
	public long getGeneration() {
		return generation;
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getSyncCount() {
		return syncEntries.size();
	}
}
