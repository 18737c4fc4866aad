/*
 * Receives errors as a flag and an id; each flag constant sets one distinct bit.
 */
package evridor.sdk;

public interface EventSink{

	public static final int FLAG_BIT_1 = 1;
	public static final int FLAG_BIT_2 = 2;
	public static final int FLAG_BIT_3 = 4;
	public static final int FLAG_BIT_4 = 8;
	
	public abstract void onError(int flag, String id);
	
}
