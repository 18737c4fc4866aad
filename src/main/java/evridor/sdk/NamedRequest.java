/*
 * Adds no behavior of its own: a PlaceStore built from a database helper and an imeiValue.
 */
package evridor.sdk;

public class NamedRequest extends PlaceStore
{

    public NamedRequest(DatabaseOpenHelper dbOpenHelper, String imeiValue)
    {
        super(dbOpenHelper, imeiValue);
    }

}
