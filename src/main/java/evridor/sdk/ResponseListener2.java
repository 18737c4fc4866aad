/*
 * A callback that receives a SensorEvent2 through its single method.
 */
package evridor.sdk;

public interface ResponseListener2
{
    void onResponse(SensorEvent2 response);
}
