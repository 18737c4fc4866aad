/*
 * Plain record for a clipping: an id, name, description, priority and a PhoneContact rectangle,
 * all set through package-private setters and read back by matching getters.
 */
package evridor.sdk;

class ClippingRecord extends SearchFilterHolder {

    String clippingId;
    String name;
    String description;
    /**
     * Default priority when no setter is called; neither constructor changes it.
     */
    int priority = 75;
    PhoneContact rect;
    
    ClippingRecord() {}

    /**
     * Leaves clippingId and name null.
     */
    ClippingRecord(final PhoneContact rect, final String description) {
        this.rect = rect;
        this.description = description;
    }

    void setRect(final PhoneContact rect) {
        this.rect = rect;
    }

    void setPriority(final int priority) {
        this.priority = priority;
    }

    void setName2(final String name) {
        this.name = name;
    }

    void setDescription2(final String description) {
        this.description = description;
    }

    void setClippingId(final String clippingID) {
        this.clippingId = clippingID;
    }

    String getClippingId() {
        return clippingId;
    }

    PhoneContact getRect() {
        return rect;
    }

    String getName2() {
        return name;
    }

    String getDescription2() {
        return description;
    }

    int getPriority() {
        return priority;
    }
}
