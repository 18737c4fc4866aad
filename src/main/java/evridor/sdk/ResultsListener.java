/*
 * An EventSink that also receives an array of ServerPlacesSource results through onResults.
 */
package evridor.sdk;

public abstract interface ResultsListener extends EventSink
{
  public abstract void onResults(ServerPlacesSource[] sources);
}
