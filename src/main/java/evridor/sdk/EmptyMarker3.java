/*
 * Declares a class with no fields, methods or behaviour.
 */
package evridor.sdk;

public class EmptyMarker3 {

}
