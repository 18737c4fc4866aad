package evridor.sdk;

/**
 * Starts and stops location fixing, each reporting success as a boolean.
 */
public interface LocationFixer2 {

	public boolean requestLocationFix();
	
	public boolean stopLocationFix();
	
}
