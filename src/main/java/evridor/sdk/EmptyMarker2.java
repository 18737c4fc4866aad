/*
 * Declares an empty public class with no fields or methods.
 */
package evridor.sdk;

public class EmptyMarker2 {
}
