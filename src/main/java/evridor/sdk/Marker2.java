/*
 * Empty package-private interface that declares no members for implementers.
 */
package evridor.sdk;

interface Marker2
{

}
