/*
 * Abstract tree node with a name, named byte-array attributes and ordered children. It adds
 * helpers built only on the abstract accessors: attribute checks, sorted attribute names,
 * filtering children by name, a tab-indented dump to standard output, and a nested text form. The
 * text form decodes values of known attribute names into numbers. Subclasses decide how nodes are
 * stored and whether mutation is allowed, and the helpers work unchanged on top of them.
 */
package com.jalnetec.tps;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;
import evridor.sdk.CollectionUtil;

public abstract class TpsNode {

    public abstract void addChild(TpsNode node);

    public abstract void setAttr(String key, byte[] value);

    public abstract TpsNode getChild(int n) throws IndexOutOfBoundsException;

    public abstract Enumeration getChildren();

    public abstract byte[] getAttr(String name);

    public abstract Enumeration getAttrNames();

    public abstract void unlink();

    public abstract int getAttrCount();

    public abstract int getChildCount();

    public abstract String getName();

    public abstract TpsNode getParent();

    public abstract void setName(String name);

    public abstract void clearChildCache();

    // releases cached references held by this node
    public void dispose() {
        // TpsDocumentNode calls this before disposing its children, so its cached child list is
        // dropped first.
        clearChildCache();
    }

    public boolean isRoot() {
        // A node counts as root exactly when getParent returns null.
        return getParent() == null;
    }

    public boolean hasAttr(String attrName) {
        // Relies on getAttr throwing TPSAttributeNotFound for a missing name; any other exception
        // still reaches the caller.
        try {
            getAttr(attrName);
            return true;
        } catch (TPSAttributeNotFound e) {
            // the Attribute was not found, return false
        }
        return false;
    }

    public Vector getAttrNameList() {
        Vector q = CollectionUtil.toVector(getAttrNames());
        // Sorting makes DistanceUnit.keyOf build the same key whatever order getAttrNames yields.
        CollectionUtil.sort(q);
        return q;
    }

    public void dump(int indent) {
        // Each level adds one tab, and children are printed depth-first after their parent's line.
        for (int i = 0; i < indent; i++)
            System.out.print("\t");
        System.out.print(getName() + "\tchild count:" + getChildCount() + 
                "\tattr count:" + getAttrCount());
        if (getAttrCount() > 0) {
            System.out.print(" [ ");
            Enumeration attrNames = getAttrNames();
            while (attrNames.hasMoreElements()) {
                String name = (String) attrNames.nextElement();
                System.out.print(name + " ");
            }
            System.out.print("]");
        }
        System.out.println();
        Enumeration children = getChildren();
        while (children.hasMoreElements())
            ((TpsNode) children.nextElement()).dump(indent + 1);
    }

    public Enumeration findChild(final String childName) {
        // next() resumes scanning after the previous match, so each call yields the following
        // child named childName. It throws NoSuchElementException once no such child remains.
        return new AbstractEnumeration() {
            Enumeration children = getChildren();

            @Override
            protected Object next() {
                while (children.hasMoreElements()) {
                    TpsNode child = (TpsNode) children.nextElement();
                    if (childName.equals(child.getName()))
                        return (Object) child;
                }
                throw new NoSuchElementException();
            }

        };
    }

    @Override
    public String toString() {
        return toString(0);
    }


    /**
     * Renders "(name (attr=value, ...)" with level leading spaces. Children follow on their own
     * lines at level+1.
     */
    public String toString(int level) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < level; i++) {
            buffer.append(" ");
        }
        buffer.append("(");
        buffer.append(getName());

        buffer.append(" (");
        Enumeration attrNames = getAttrNames();
        while (attrNames.hasMoreElements()) {
            String name = (String) attrNames.nextElement();
            buffer.append(name);
            buffer.append("=");
            String value = null;
            byte[] attr = getAttr(name);

            // Values over 64 bytes are shown only by length, except route ids. Those are listed
            // byte by byte as signed decimals, so 0xff prints as -1.
            if (attr.length > 64) {
                if (name.equalsIgnoreCase("route-id") || name.equalsIgnoreCase("alt-route-id")) {
                    StringBuffer resultBuffer = new StringBuffer();
                    for (int i = 0; i < attr.length; i++) {
                        byte ch = attr[i];
                        resultBuffer.append(ch);
                        resultBuffer.append(" ");
                    }
                    buffer.append(resultBuffer);
                } else {
                    value = "... " + attr.length + " bytes ...";
                    buffer.append(value);
                }
            } else {
                // Only values of exactly 8 bytes with these names are read as longs. A 7-byte lat,
                // for example, matches no later branch and is printed as raw text.
                if ((attr.length == 8) && (name.equals("free-flow-speed") || name.equals("speed")
                        || name.equals("lat") || name.equals("lon") || name.equalsIgnoreCase("start") || name
                        .equalsIgnoreCase("length"))) {
                    value = String.valueOf(LongAttrReader.readLong(this, name));
                } else if ((attr.length < 8) && (name.equals("age") || name.equals("type"))) {
                    // Under a node named url-args-template, age and type are printed as raw text
                    // instead of being decoded.
                    if ("url-args-template".equalsIgnoreCase(this.getName())) {
                        value = new String(attr);
                    } else {
                        value = String.valueOf(TypedAttrReader.readTyped(this, name));
                    }
                } else if (name.equalsIgnoreCase("tx") || name.equalsIgnoreCase("ty")
                        || name.equalsIgnoreCase("tz") || name.equalsIgnoreCase("priority")
                        || name.equalsIgnoreCase("max-priority") || name.equalsIgnoreCase("min-priority")
                        || name.equalsIgnoreCase("passes") || name.equalsIgnoreCase("lanes")) {
                    value = String.valueOf(TypedAttrReader.readTyped(this, name));
                } else if (name.equalsIgnoreCase("min-scale")) {
                    value = String.valueOf(AttrDoubles.readDouble(this, name));
                } else if (name.equalsIgnoreCase("base-draw-order") 
                        || name.equalsIgnoreCase("cache-budget")
                        || name.equalsIgnoreCase("download-priority")
                        || name.equalsIgnoreCase("label-draw-order")
                        || name.equalsIgnoreCase("lam-index")
                        || name.equalsIgnoreCase("max-zoom")
                        || name.equalsIgnoreCase("min-zoom")
                        || name.equalsIgnoreCase("ref-tile-grid-level")
                        || name.equalsIgnoreCase("tile-size")
                        || name.equalsIgnoreCase("max-version") 
                        || name.equalsIgnoreCase("min-version")) {
                    
                    value = String.valueOf(TypedAttrReader.readTyped(this, name));
                } else {
                    // Any other short value is decoded with the platform default charset;
                    // unprintable characters are replaced at the end.
                    value = new String(attr);
                }
                buffer.append(value);
            }
            // The comma goes only between attributes, never after the last one.
            if (attrNames.hasMoreElements())
                buffer.append(", ");
        }

        buffer.append(")");

        // Only a node with children gets the newline and the re-indented closing parenthesis; a
        // leaf closes on its own line.
        if (getChildCount() > 0) {
            buffer.append("\n");
            Enumeration children = getChildren();
            while (children.hasMoreElements()) {
                buffer.append(((TpsNode) children.nextElement()).toString(level + 1));
            }

            for (int i = 0; i < level; i++) {
                buffer.append(" ");
            }
        }

        buffer.append(")\n");
        // Every char outside printable ASCII, except newline and tab, becomes '.'. The nested
        // child text is scanned again here after its own pass.
        for (int i = 0; i < buffer.length(); i++) {
            char ch = buffer.charAt(i);
            if (' ' <= ch && ch <= '~' || ch == '\n'|| ch=='\t'){
            	 continue;
            
            }
            buffer.setCharAt(i, '.');
        }
        return buffer.toString();
    }

}
