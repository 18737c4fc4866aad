/*
 * Builds a tree of size-prefixed binary records, each written as a four-byte big-endian size, the
 * name's bytes and an optional payload, followed by its children depth-first in insertion order.
 * addChild links a child to its parent, and growSize pushes a size change up through every
 * ancestor so enclosing records keep counting the bytes inside them. A node named "root" writes no
 * header of its own, only its children, so it acts as a container for a sequence of top-level
 * records.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

class Atom
{
    public static String rootName = "root";

    public Atom()
    {
        parent = null;
        children = new Vector();
        size = -1;
        offset = -1;
        name = null;
        data = null;
    }

    public Atom(int sz, String nm)
    {
        parent = null;
        children = new Vector();
        size = sz;
        name = nm;
        data = null;
    }

    public Atom(int sz, String nm, byte data[])
    {
        parent = null;
        children = new Vector();
        size = sz;
        name = nm;
        this.data = data;
    }

    public void setParent(Atom atom)
    {
        parent = atom;
    }

    public Atom getParent()
    {
        return parent;
    }

    /**
     * Reads the payload after the header has been consumed, so size must be at least 8. For
     * example, size 20 reads exactly 12 bytes, and a stream that ends early makes readFully throw,
     * which is rethrown as a RuntimeException.
     */
    public void readData(DataInputStream datainputstream)
    {
        // size includes the 8-byte header (size + name)
        data = new byte[size - 8];
        try
        {
            datainputstream.readFully(data);
        } catch (Exception exception)
        {
            System.out.println("Error: Atom.readAtom()");
            System.out.println(exception.toString());
            throw new RuntimeException(exception.toString());
        }
    }

    public void addChild(Atom atom)
    {
        atom.setParent(this);
        children.addElement(atom);
    }

    public void write(DataOutputStream dataoutputstream)
    {
        // name must be set before writing because equals is called on it. A root node skips its
        // own header but still recurses into its children.
        if (!name.equals("root"))
            try
            {
                dataoutputstream.writeInt(size);
                dataoutputstream.write(name.getBytes());
                if (data != null)
                    dataoutputstream.write(data);
            } catch (Exception exception)
            {
                System.out.println("Error: Atom.writeAtom()");
                System.out.println(exception.toString());
                throw new RuntimeException(exception.toString());
            }
        for (int i = 0; i < children.size(); i++)
        {
            ((Atom) children.elementAt(i)).write(dataoutputstream);
        }

    }

    public byte[] getData()
    {
        return data;
    }

    public String getName()
    {
        return name;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getSize()
    {
        return size;
    }

    /**
     * Adds i to this node and to every ancestor. For example, adding 16 under a parent of size 8,
     * inside a root of size 8, leaves both at 24. addChild never changes sizes, so growSize has to
     * be called separately to keep them consistent.
     */
    public void growSize(int i)
    {
        size += i;
        if (parent != null)
            parent.growSize(i);
    }

    public Atom getChild(int i)
    {
        return (Atom) children.elementAt(i);
    }

    public void setData(byte data[])
    {
        this.data = data;
    }

    public void setName(String s)
    {
        name = s;
    }

    public void setOffset(int i)
    {
        offset = i;
    }

    public void setSize(int i)
    {
        size = i;
    }

    protected Atom parent;
    protected Vector children;
    protected int size;
    protected int offset;
    protected String name;
    protected byte data[];
}
