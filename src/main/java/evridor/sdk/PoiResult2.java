/*
 * Carries one place found by a search: an id, an origin string, address, name and contact extras,
 * open and enhanced flags, a rank, a list index and a visibility flag. Each field is set and read
 * through its own plain accessor, with no checks, and setters keep the reference they are given.
 */
package evridor.sdk;

public class PoiResult2 {

    /**
     * Written by setId and read by getId, the one accessor pair whose names differ from the field.
     */
    private String poiId;
    private String origin;
    private com.jalnetec.nb.search.SearchExtras address;
    private com.jalnetec.nb.search.SearchExtras name;
    private com.jalnetec.nb.search.SearchExtras contact;
    private boolean open;
    private boolean enhancedPOI;
    private int rank;
    private int index;

    /**
     * Starts true, so a result counts as visible until setVisible(false) is called; the other
     * fields start at the Java defaults of null, false and 0.
     */
    private boolean visible = true;

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @param open the open to set
     */
    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setEnhancedPOI(boolean value) {
        this.enhancedPOI = value;
    }

    public void setAddress(com.jalnetec.nb.search.SearchExtras address) {
        this.address = address;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setId(String id) {
        this.poiId = id;
    }

    public void setName(com.jalnetec.nb.search.SearchExtras name) {
        this.name = name;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setContact(com.jalnetec.nb.search.SearchExtras contact) {
        this.contact = contact;
    }

    public String getId() {
        return poiId;
    }

    public int getIndex() {
        return index;
    }

    public String getOrigin() {
        return origin;
    }

    public boolean isEnhancedPOI() {
        return enhancedPOI;
    }

    /**
     * @return the address
     */
    public com.jalnetec.nb.search.SearchExtras getAddress() {
        return address;
    }

    /**
     * @return the open
     */
    public boolean isOpen() {
        return open;
    }

    public int getRank() {
        return rank;
    }

    /**
     * @return the name
     */
    public com.jalnetec.nb.search.SearchExtras getName() {
        return name;
    }

    /**
     * @return the contact
     */
    public com.jalnetec.nb.search.SearchExtras getContact() {
        return contact;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * The index is only stored here, so the caller chooses its meaning and range; until this is
     * called, getIndex returns 0.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
