/*
 * Iterates over int values; hasNext tells whether next may be called.
 */
package evridor.sdk;

interface Cursor2 {
   boolean hasNext();

   int next();
}
