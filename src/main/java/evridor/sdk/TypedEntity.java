package evridor.sdk;

import com.jalnetec.nb.DataObject;

//--------------------------------------------------------------------------------------------------

/**
 * This interface is used for typed entity objects.
 *
 */
public interface TypedEntity extends DataObject
{
   /**
    * These are values for getType. Interface fields are implicitly final, so they cannot be
    * reassigned.
    */
   public static byte TYPE_PRIMARY = 1;
   public static byte TYPE_SECONDARY = 2;
   public static byte TYPE_TERTIARY = 3;
   public static byte TYPE_QUATERNARY = 4;

   /**
    * Gets type.
    *
    * @return the type
    */
   public byte getType();

   /**
    * Gets label.
    *
    * @return the label
    */
   public String getLabel();

}

//--------------------------------------------------------------------------------------------------
