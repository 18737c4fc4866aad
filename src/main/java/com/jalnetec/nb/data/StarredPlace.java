/*
 * Holds a name and a star value, gives them value equality, and builds hashCode from the same two
 * fields.
 */
package com.jalnetec.nb.data;

public class StarredPlace {

    private int star;

    private String name;

    public void setName(String s) {
        name = s;
    }

    @Override
    public boolean equals(Object obj) {
    	if(obj == null)
    		return false;
        // The classes must match exactly, so a subclass instance is never equal; names match when
        // both are null or String.equals agrees.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        else {
            StarredPlace that = (StarredPlace) obj;
            if (this.star != that.star) {
                return false;
            }
            else if (this.name == null && that.name != null) {
                return false;
            }
            else if (this.name == null)
                return true;
            else
                return this.name.equals(that.name);
        }
    }

    @Override
    public int hashCode() {
        // This matches equals: star 2 with a null name hashes to 62.
        return 31 * star + (name == null ? 0 : name.hashCode());
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public synchronized StarredPlace copy() {
        // The copy is built while this object's monitor is held.
        StarredPlace placeCopy = new StarredPlace();
        placeCopy.star = this.star;
        placeCopy.name = this.name;
        return placeCopy;
    }

    public String getName() {
        return name;
    }
}
