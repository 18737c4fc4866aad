package com.jalnetec.nb.data;

import java.util.Vector;

/**
 *
 * A sub-class of <code>Place2</code>, objects of this class carry a list of <code>Detail</code> attributes.
 *
 */
public class DetailedEntity extends Place2 {
    /**
     * Protected, so subclasses can alter the list directly, outside addDetail.
     */
    protected Vector details2;

    /**
     * Creates a <code>DetailedEntity</code> instance.
     */
    public DetailedEntity() {
        // The Vector is created here, so it is never null for objects built through this
        // constructor.
        details2 = new Vector();
    }

    /**
     * Counting information for detail sets. This is for internal use only
     *
     * @param d a detail set to be added to the details list.
     * @see #getDetail2(int)
     */
    public void addDetail(Detail d) {
        details2.addElement(d);
    }

    /**
     * Retrieves detail information from the details list corresponding to the index provided.
     *
     * @param i int value specifying which detail attribute is required.
     *
     * @return A Detail object representing the specified attribute.
     * @throws IndexOutOfBoundsException Thrown if i is not less than {@link #getDetailCount2()}
     */
    public Detail getDetail2(int i) throws IndexOutOfBoundsException {
        // The cast relies on every element having been added through addDetail.
        return (Detail)details2.elementAt(i);
    }

    /**
     * Retrieves the total number of detail attributes associated with this
     * <code>DetailedEntity</code> instance.
     *
     * @return int value specifying the total number of detail attributes.
     */
    public int getDetailCount2() {
        return details2.size();
    }
}
