/*
 * Holds a time and a target; execute has an empty body.
 */
package evridor.sdk;

public class Task {
	long when;
	Object target;
	
	public void execute() {
	}
}
