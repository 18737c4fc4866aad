/*
 * Exposes a TpsNode tree through the Fileset interface, reading typed attributes through the
 * attrio reader classes and wrapping child nodes in new adapters on demand. Attribute getters turn
 * any failure into a ConfigException that carries the original message. The string getter supplies
 * the adapter's default string, which child adapters inherit; the file name stays only on the
 * adapter that was built with it.
 */
package evridor.sdk;

import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.DoubleAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class ConfigNodeAdapter implements Fileset {

    private TpsNode node;
    private String defaultString;
    private String fileName;
    /**
     * Constructor takes a TpsNode and default values to be set for the string if it doesn't exist
     * @param node
     * @param defaultString
     */
    ConfigNodeAdapter(TpsNode node, String defaultString) {
        this.node = node;
        this.defaultString = defaultString;
    }
    
    /**
     * The only constructor that sets fileName; adapters made by getChild and getChildAt use the
     * two-argument form, so their getFileName returns null.
     */
    ConfigNodeAdapter(TpsNode node, String defaultString, String fileName) {
        this.node = node;
        this.defaultString = defaultString;
        this.fileName = fileName;
    }

    /**
     * Get the child containing matching attribute
     */
    @Override
    public Fileset getChild(String attributeName) throws ConfigException {
        try {
            TpsNode childNode = AttrChild.find(node, attributeName);
            // A null result and any exception from AttrChild.find both end in the same
            // ConfigException; the child adapter keeps this adapter's defaultString.
            if(childNode != null)
                return new ConfigNodeAdapter(childNode, defaultString);
            else 
                throw new ConfigException("Child doesnt exist or more than one child exist");
                
        } catch(Exception e) {
            throw new ConfigException("Child doesnt exist or more than one child exist");
        }
    }

    /**
     * Get the child at the index
     */
    @Override
    public Fileset getChildAt(int index) throws IndexOutOfBoundsException {

        // Unlike the attribute getters, nothing here is caught, so whatever node.getChild throws
        // for a bad index reaches the caller unwrapped.
        TpsNode childNode = node.getChild(index);
        return new ConfigNodeAdapter(childNode, defaultString);
    }

    @Override
    public double getDouble(String attributeName) throws ConfigException {
        try {
            return DoubleAttrReader.read(node, attributeName);
        } catch(Exception e) {
            throw new ConfigException(e.getMessage());
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public float getFloat(String attributeName) throws ConfigException {
        try {
            return AttrDoubles.read(node, attributeName);
        } catch(Exception e) {
            throw new ConfigException(e.getMessage());
        }
    }

    @Override
    public int getInt(String attributeName) throws ConfigException {
        try {
            // A 32-bit value is narrowed to int, so 4294967295 becomes -1. Wider values raise a
            // ConfigException. For example, 4294967297 is rejected.
            long value = TypedAttrReader.read(node, attributeName);
            // The upper bound admits unsigned 32-bit values as well as signed ones; a value such
            // as -5 passes the lower bound and is returned unchanged.
            if (value < Integer.MIN_VALUE || value > 0xffffffffL) {
                throw new ConfigException("not an int: " + value);
            }
            return (int)value;
        } catch(Exception e) {
            // This also catches the range ConfigException thrown above and rethrows a new
            // ConfigException with the same message.
            throw new ConfigException(e.getMessage());
        }
    }
    
    @Override
    public long getLong(String attributeName) throws ConfigException {
        try {
            // No range check here: the full long from TypedAttrReader is returned.
            return TypedAttrReader.read(node, attributeName);
        } catch(Exception e) {
            throw new ConfigException(e.getMessage());
        }
    }

    @Override
    public String getName() {
        
        return node.getName();
    }


    @Override
    public String getString(String attributeName) throws ConfigException {
        try {
            // defaultString is handed to AttrStrings.read as its third argument; it is the same
            // string for a whole tree built through getChild or getChildAt.
            return AttrStrings.read(node, attributeName, defaultString);
        } catch(Exception e) {
            throw new ConfigException(e.getMessage());
        }
    }

    @Override
    public boolean hasAttribute(String attributeName) {
        return node.hasAttr(attributeName);
    }
    

    @Override
    public int getSize() {
        return node.getChildCount();
    }

	@Override
	public Object getContent() {
		// Returns the wrapped TpsNode itself, so callers can work on the node directly.
		return node;
	}
    
	
}
