package evridor.sdk;

/**
 * A MapPinItem of type 2.
 *
 */
public class DefaultMapRequest extends MapPinItem
{	// ******************************************************************************
	// Constructors
	/**
	 * Constructs a DefaultMapRequest with a type of 2.
	 */
	public DefaultMapRequest()
	{	super( 2 );
	}
}
