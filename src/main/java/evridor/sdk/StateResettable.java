/*
 * A base type whose reset does nothing unless a subclass overrides it.
 */
package evridor.sdk;

public class StateResettable {
    public void reset(){
        
    }
}
