/*
 * Orders two objects in natural String order; both must be non-null Strings or compare throws.
 */
package evridor.sdk;

public class DefaultComparator implements StoreListener {

    private int compareStrings(String s1, String s2) {
       return s1.compareTo(s2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareStrings((String) o1, (String) o2);
    }

}
