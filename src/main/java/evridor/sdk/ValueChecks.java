/*
 * Static checks on plain values. They test whether a category is one of two known names, whether a
 * status code is 0, 2 or 4, and whether an index is in range for a size.
 */
package evridor.sdk;

public abstract class ValueChecks {

    /**
     * The private constructor, together with abstract, stops instances being created and stops
     * subclassing from outside this class.
     */
    private ValueChecks() {
    }

    public static boolean isKnownCategory(String category){
        // The comparison is exact and case-sensitive, and null gives false.
        return "All".equals(category) || "KidFriendly".equals(category);
    }

    public static boolean isValidStatus(int status) {
        switch (status) {
            case 4:
            case 2:
            case 0:
                return true;
            default:
                return false;
        }
    }

    public static boolean isValidIndex(int size, int index){
        // Example: size 3 accepts 0, 1 and 2, while size 0 or less accepts nothing.
        return index >= 0 && index < size;
    }

}
