/*
 * Adds no members; it only renames the LocationListener4 contract.
 */
package evridor.sdk;

public interface LocationListener2 extends LocationListener4 {
}
