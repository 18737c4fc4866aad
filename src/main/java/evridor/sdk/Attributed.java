package evridor.sdk;

import java.util.Hashtable;

//--------------------------------------------------------------------------------------------------

/**
 * This interface provides access to a collection of attributes for an object.
 *
 */
public interface Attributed
{
   /**
    * The table is a raw type, so callers must cast its keys and values.
    */
   public Hashtable getAttributes();
}

//--------------------------------------------------------------------------------------------------
