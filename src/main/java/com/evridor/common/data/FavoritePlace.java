/*
 * Stores a Place as a favorite, adding an order number (9999 until set), a NORMAL or SUPER type
 * and an optional route string. The constructors build on the wrapped internal object of another
 * Place, and copy() carries over the favorite fields only when the source is itself a
 * FavoritePlace. serialize() and deserialize() extend the Place stream with a versioned block, so
 * both must read and write the same fields in the same order.
 */
package com.evridor.common.data;

import com.evridor.common.internal.NullableStreams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FavoritePlace extends Place {
    // /////////////////////////////////////////////////////////////
    // Constants
    // ///////////////////////////////////////////////////////////
    private static final int VERSION = 1;

    // //////////////////////////////////////////////////////////////
    // Enums
    // //////////////////////////////////////////////////////////////
    public static enum Type {
        NORMAL,
        SUPER;
    }
    
    // //////////////////////////////////////////////////////////////
    // Private Members
    // //////////////////////////////////////////////////////////////
    private int orderNumber = 9999;
    private Type favoriteType; 
    private String routeInfo;
        
    public FavoritePlace() {
        this(Type.NORMAL);
    }

    public FavoritePlace(Type favoriteType) {
        this.favoriteType = favoriteType;
    }
    
    /**
     * The name is set after copy() so that it replaces whatever name was copied. The type is reset
     * to NORMAL even when the source is a SUPER favorite.
     */
    public FavoritePlace ( Place place, String name ) {
    	super ( place.getInternalObject() );
    	copy ( place );
    	favoriteType = Type.NORMAL;
    	this.setName ( name );
    }
    
    public FavoritePlace ( Place place ) {
    	 super ( place.getInternalObject() );
    	 copy ( place );
    	 // A plain Place gets row id -1. A FavoritePlace source keeps the row id that copy() took
    	 // from it.
    	 if ( !( place instanceof FavoritePlace )  ) {
    		 this.setRowId ( -1L );
    	 }
    	 favoriteType = Type.NORMAL;    	
    }

    @Override
    public void copy( Place place ) {
    	super.copy (place );
    	// For a plain Place source, orderNumber, favoriteType and routeInfo keep the values this
    	// object already had.
    	if ( place instanceof FavoritePlace ) {
    		FavoritePlace fPlace = (FavoritePlace)place;
    		orderNumber = fPlace.getOrderNumber();
    		this.favoriteType = fPlace.getFavoriteType();
    		this.routeInfo = fPlace.getRouteInfo();
    	} 
    }

    @Override
    public void deserialize(DataInputStream dis) throws IOException {
        // The Place data comes first in the stream, and the favorite block starts right after it.
        super.deserialize(dis);
        // read the version number;
        int version = dis.readInt();
        // Any version other than 1 is rejected with an IOException before anything else is read.
        if (version == VERSION) {
            orderNumber = dis.readInt();
            // The type is stored as its constant name, for example "SUPER", and Type.valueOf turns
            // it back into the enum value.
            favoriteType = Type.valueOf(dis.readUTF());
            this.setName(NullableStreams.readNullableString(dis));
            routeInfo = NullableStreams.readNullableString(dis);
            
        } else {
            throw new IOException("Unsupported data format version.  Place only supports version " + VERSION + ".");
        }
    }
    
    /**
     * Get the FavoriteType
     * 
     * 
     */
     public Type getFavoriteType() {
    	 return favoriteType;
     }
    
    /**
     * Get the order number
     * 
     * 
     */
    public int getOrderNumber() {
        return orderNumber;
    }
    
    /**
     * Get the route information string 
     * 
     */
    public String getRouteInfo () {
    	return routeInfo;
    }
        
    @Override
    public void serialize(DataOutputStream dos) throws IOException {
        super.serialize(dos);
        dos.writeInt(VERSION);
        dos.writeInt(orderNumber);
        // This line must stay in step with the readUTF in deserialize.
        dos.writeUTF(favoriteType.toString());
        NullableStreams.writeNullableString(dos, this.getName());
        NullableStreams.writeNullableString(dos, routeInfo);
        
    }
   
    /**
     * set the FavoriteType
     * 
     * @param favoriteType
     * 
     */
    public void setFavoriteType(Type favoriteType) {
    	this.favoriteType = favoriteType;
    }
    
    /**
     * set the order number
     * 
     * @param orderNumber
     * 
     */
    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
    
    /**
     * Set the route information string 
     */
    public void setRouteInfo ( String info ) {
    	routeInfo = info;
    }
    
    @Override
    public String toString() {

    	return "Order Number: " + orderNumber + "\n" +
                   "Name: " + this.getName() + "\n"
                   + super.toString();

    }
}
