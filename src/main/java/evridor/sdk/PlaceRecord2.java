/*
 * Holds a record's three ids, country, enabled flag and a tile layer info object; the type checks
 * read the type string from that object and compare it with the two constants.
 */
package evridor.sdk;

public class PlaceRecord2 {
    static final String TYPE_MAT = "MAT";
    static final String TYPE_LAM = "LAM";

    private String primaryId;
    private String secondaryId;
    private String tertiaryId;
    private String country;
    private boolean enabled;
    private TileLayerInfo kind;

    /**
     * Throws NullPointerException if no kind was set, since it calls getType on the field
     * directly; both type checks go through here.
     */
    public String getTypeName() {
        return kind.getType();
    }
    
    /**
     * Equals is called on the constant, so a null type name gives false rather than an exception;
     * the match is case-sensitive.
     */
    public boolean isLamType() {
        return TYPE_LAM.equals(getTypeName());
    }
    public boolean isMatType() {
        return TYPE_MAT.equals(getTypeName());
    }

    public TileLayerInfo getKind() {
        return kind;
    }

    public void setKind(TileLayerInfo kind) {
        this.kind = kind;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public void setTertiaryId(String tertiaryId) {
        this.tertiaryId = tertiaryId;
    }

    public String getCountry() {
        return country;
    }
    
    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public String getTertiaryId() {
        return tertiaryId;
    }

}
