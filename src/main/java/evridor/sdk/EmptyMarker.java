/*
 * A class with no fields or behavior beyond its public no-argument constructor.
 */
package evridor.sdk;

public class EmptyMarker
{
    public EmptyMarker() {
    }
}
