/*
 * Abstract SignalReading subtype whose constructor only forwards its integer id upward.
 */
package evridor.sdk;

public abstract class AbstractIndexedValue extends SignalReading {

	public AbstractIndexedValue(int id) {
		super(id);
	}

}
