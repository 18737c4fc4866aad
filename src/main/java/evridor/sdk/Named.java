package evridor.sdk;

//--------------------------------------------------------------------------------------------------

/**
 * This interface is used for named objects.
 *
 */
public interface Named
{
   /**
    * Gets name.
    *
    * @return the name
    */
   public String getName();

   /**
    * Gets description.
    *
    * @return the description
    */
   public String getDescription();
}

//--------------------------------------------------------------------------------------------------
