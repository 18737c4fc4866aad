/*
 * Package-private class with only a no-argument constructor and no state.
 */
package evridor.sdk;

class UtilityHolder {

    public UtilityHolder() {
        super();
    }
}
