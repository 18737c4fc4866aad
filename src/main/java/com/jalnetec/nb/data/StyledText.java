package com.jalnetec.nb.data;

import evridor.sdk.NavContext;
import evridor.sdk.RouteOptions2;

/** 
 * StyledText is a data structure to represent a segment of text and its Font style.
 */
public class StyledText {

    /**
     * Packed as 0xRRGGBB, as built by setColorRgb.
     */
    private int color;
    private byte fontSize = NORMAL_SIZE;
    private byte fontStyle = NORMAL_STYLE;
    /**
     * Each constructor sets at most one of entity, phoneNumber and detail. When one is set,
     * getText formats it instead of returning text.
     */
    private GeoPoint entity;
    private PhoneNumber phoneNumber;
    private String href;
    private String text;
    private boolean newLine;
    private RouteOptions2 detail;

    /**
     * Size and style are separate byte codes. The string constructor derives both from one
     * descriptor.
     */
    public static final byte SMALL_SIZE = 1;
    public static final byte NORMAL_SIZE = 2;
    public static final byte LARGE_SIZE = 3;

    public static final byte BOLD_STYLE = 1;
    public static final byte NORMAL_STYLE = 2;
    public static final byte ITALIC_STYLE = 3;
    public static final String NEW_LINE = " ";

    
    public StyledText(){
        
    }
    
    public StyledText( GeoPoint entity, int color, byte fontSize
            , byte fontStyle, boolean newLine ) {
        super();
        this.entity = entity;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    public StyledText( PhoneNumber phoneNumber, int color, byte fontSize, byte fontStyle, boolean newLine ){
        super();
        this.phoneNumber = phoneNumber;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    /**
     * Constructs a StyledText object and initialize object's data
     */
    public StyledText( String text, int color, byte fontSize, byte fontStyle,
            boolean newLine) {
        super();
        this.text = text;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    /**
     * Constructs a StyledText object.
     * @param text - the String
     * @param color - color
     * @param fontSize - string representing font size and style
     * @param newLine -true if there is a new line, false otherwise
     */
    public StyledText( String text, int color, String fontSize,
            boolean newLine) {
        super();
        this.text = text;
        this.color = color;
        this.newLine = newLine;
        // Both values come from the same descriptor, so "large bold" gives LARGE_SIZE and
        // BOLD_STYLE, and an unrecognised string gives the normal size and style.
        this.fontSize = getFontSize( fontSize );
        this.fontStyle = getFontStyle( fontSize );
    }

    public StyledText( RouteOptions2 detail, int color, byte fontSize, byte fontStyle, boolean newLine ) {
        super();
        this.detail = detail;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    /**
     * Returns the font size named in the given string
     */
    public static byte getFontSize( String str ) {
        // Case-insensitive substring match. "large" is tested first, so a string naming both sizes
        // gives LARGE_SIZE. A null string throws NullPointerException.
        str = str.toLowerCase();
        if ( str.indexOf( "large" ) > -1 ) {
            return LARGE_SIZE;
        } else if ( str.indexOf( "small" ) > -1 ) {
            return SMALL_SIZE;
        } else {
            return NORMAL_SIZE;
        }
    }

    /**
     * Returns font style of the text
     */
    public static byte getFontStyle( String str ) {
        str = str.toLowerCase();
        // Bold is tested before italic, so a string naming both gives BOLD_STYLE.
        if ( str.indexOf( "bold" ) > -1 ) {
            return BOLD_STYLE;
        } else if ( str.indexOf( "italic" ) > -1 ) {
            return ITALIC_STYLE;
        } else {
            return NORMAL_STYLE;
        }
    }

    /**
     * Sets the flag to indicate a new line
     */
    public void setNewLine( boolean value ) {
        newLine = value;
    }

    /**
     * Set the href string to point to a particular address
     */
    public void setHref( String href ) {
        this.href = href;
    }

    /**
     * Compare two StyledText objects
     */
    public boolean equals( Object obj ) {
        // The classes must match exactly, so an instance of a subclass never equals a StyledText.
        if (obj == null || !obj.getClass().equals( getClass() )) {
            return false;
        }

        StyledText stText = (StyledText) obj;

        if (text == null && stText.text != null) {
            return false;
        }

        if (text != null && !text.equals( stText.text )) {
            return false;
        }

        if (href == null && stText.href != null) {
            return false;
        }

        if (href != null && !href.equals( stText.href )) {
            return false;
        }

        if(color != stText.color) {
            return false;
        }

        if(fontSize != stText.fontSize) {
        	return false; 
        }
        
        if(fontStyle != stText.fontStyle) {
        	return false; 
        }

        if(newLine != stText.newLine) {
        	return false; 
        }

        if(entity == null && stText.entity != null) {
        	return false;
        }

        if(entity != null && !entity.equals( stText.entity )) {
        	return false;
        }

        if(phoneNumber == null && stText.phoneNumber != null) {
            return false;
        }

        if(phoneNumber != null && !phoneNumber.equals( stText.phoneNumber )) {
            return false;
        }

        if ( detail == null && stText.detail != null ) {
            return false;
        }
        if ( detail != null && !detail.equals( stText.detail )) {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash code consistent with equals
     */
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (href != null ? href.hashCode() : 0);
        result = 31 * result + color;
        result = 31 * result + fontSize;
        result = 31 * result + fontStyle;
        result = 31 * result + (newLine ? 1 : 0);
        return result;
    }

    /**
     * Sets the color of the text - RGB combination
     */
    public void setColorRgb( int red, int green, int blue ) {
        // Each component is masked to its low 8 bits, so out-of-range values wrap instead of
        // spilling into the neighbouring channel. For example, (255, 128, 0) gives 0xFF8000. The
        // top byte is always zero.
        color = ((red & 0xFF) << 16) | ((green & 0xFF) << 8)
                | ((blue & 0xFF) << 0);
    }

    public int getColor() {
        return color;
    }

    public byte getFontSize() {
        return fontSize;
    }

    public byte getFontStyle() {
        return fontStyle;
    }

    /**
     * Returns the URL string of the HREF associated with this tag
     */
    public String getHref() {
        return href;
    }

    /**
     * Returns the text associated with this StyledText object
     */
    public String getText() {
        // The formatted value is built from the current NavContext settings on every call, so it
        // follows later settings changes. The priority order is entity, then phone number, then
        // route options, then plain text.
        if ( entity  != null ){
            return NavContext.getInstance().getSettings().formatGeoPoint( entity );
        }else if ( phoneNumber != null ){
            return NavContext.getInstance().getSettings().formatPhoneNumber( phoneNumber );
        }else if ( detail != null ){
            return NavContext.getInstance().getSettings().formatRouteOptions( detail );
        }
        return text;
    }

    /**
     * Returns true if the segment of text is a new line
     * false otherwise
     */
    public boolean isNewLine() {
        return newLine;
    }
    
    public GeoPoint getEntity() {
        return entity;
    }

    /**
     * Sets the size for the text segment
     */
    public void setFontSize( byte in_fontSize ) {
        fontSize = in_fontSize;
    }

    public void setText( String str ) {
        text = str;
    }

    /**
     * Sets the font style of the text
     */
    public void setFontStyle( byte in_fontStyle ) {
        fontStyle = in_fontStyle;
    }
    
	public synchronized StyledText copy( ) {
		// Entity, phone number and detail go through their own copy methods instead of sharing
		// references with this object.
		StyledText ret = new StyledText( text, color, fontSize, fontStyle, newLine );
                ret.setHref(getHref());
		ret.entity = entity != null ? entity.copy() : null;
                ret.phoneNumber = phoneNumber != null ? phoneNumber.copy() : null;
                ret.detail = detail != null ? detail.copy() : null;
		return ret;
	}

        /**
     * Returns PhoneNumber object, if this style text is a phone number, null otherwise.
     */
        public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

        /**
     * Returns Route options object, if this style text is a route option, null otherwise.
     */
        public RouteOptions2 getDetail() {
        return detail;
    }
}
