/*
 * Waits on o. The caller must hold o's monitor, as Object.wait requires.
 */
package evridor.sdk;

public class WaitHelper
{
    public static void waitOn(Object o) {
        try {
            o.wait();
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag, which wait clears when it throws, so callers can still
            // see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
