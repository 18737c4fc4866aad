/*
 * Adapts a native mutable element tree to the TpsNode and TpsMessage interfaces. Each instance
 * keeps only a handle to one native element, and every read or edit (attach, unlink, attributes,
 * names, counts) goes straight to that native object. Navigation (parent, child, the two
 * enumerations) wraps each native node it gets back in a new TpsElement, so two wrappers of the
 * same node are distinct objects. String attributes pass through AttrStrings.setString with this
 * element, while byte attributes go to the native setAttr with an explicit length.
 */
package com.jalnetec.tps;

import com.jalnetec.jni.NativeMutableTPSElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;

public class TpsElement extends TpsNode implements TpsMessage {

    public TpsNode getElement() {
        return this;
    }
    // setting 50: requests go through the native network
    public static boolean featureEnabled;

    /**
     * Set by the constructors and never reassigned in this class. Every other method delegates to
     * it.
     */
    NativeMutableTPSElement nativeElement;

    public TpsElement(NativeMutableTPSElement nativeElement) {
        this.nativeElement = nativeElement;
    }

    public TpsElement(String name) {
        this(name, null);
    }

    /**
     * Always builds a fresh native element. A non-null parent must be a TpsElement, or the cast
     * throws ClassCastException, and the new native node is attached under the parent's native
     * node.
     */
    public TpsElement(String name, TpsNode parent) {
        this.nativeElement = new NativeMutableTPSElement(name);
        if (parent != null)
            ((TpsElement)parent).nativeElement.attach(this.nativeElement);
    }

    public NativeMutableTPSElement getNativeElement() {
        return nativeElement;
    }

    /**
     * Returns null when the native node has no parent. Otherwise it returns a new wrapper on each
     * call, so == against an earlier result is false.
     */
    public TpsElement getParentElement() {
        NativeMutableTPSElement nativeParent = nativeElement.getParent();
        return nativeParent == null ? null : new TpsElement(nativeParent);
    }

    @Override
    public void clearChildCache() {
    }

    @Override
    public void addChild(TpsNode child) {
        // Only TpsElement children are accepted; any other TpsNode fails this cast with
        // ClassCastException.
        NativeMutableTPSElement nativeChild = ((TpsElement)child).nativeElement;
        nativeElement.attach(nativeChild);
    }

    @Override
    public TpsNode getParent() {
        return getParentElement();
    }

    @Override
    public void setAttr(String attrName, byte[] attrVal) {
        // A null value is passed on with length 0 instead of reading a length from it.
        nativeElement.setAttr(attrName, attrVal, attrVal == null ? 0 : attrVal.length);
    }

    public void putString(String attrName, String value) {
        AttrStrings.setString(this, attrName, value);
    }

    // the other names callers use for these
    public void setAttr(String attrName, String value) { putString(attrName, value); }
    public void setAttribute(String attrName, String value) { putString(attrName, value); }
    public void addAttribute(String attrName, String value) { putString(attrName, value); }
    public void addStringAttr(String attrName, String value) { putString(attrName, value); }
    public void setAttrString(String attrName, String value) { putString(attrName, value); }
    public void setStringAttribute(String attrName, String value) { putString(attrName, value); }
    /**
     * These byte aliases go through setAttr(String, byte[]), so a null value also reaches the
     * native side with length 0.
     */
    public void setBytes(String attrName, byte[] value) { setAttr(attrName, value); }
    public void setBytesAttribute(String attrName, byte[] value) { setAttr(attrName, value); }
    public void setBinaryAttribute(String attrName, byte[] value) { setAttr(attrName, value); }
    public void putBinary(String attrName, byte[] value) { setAttr(attrName, value); }
    public void addAttr(String attrName, byte[] value) { setAttr(attrName, value); }

    public TpsElement getChildElement(int index) throws IndexOutOfBoundsException {
        // Each call wraps the native child in a new TpsElement.
        return new TpsElement(nativeElement.getChild(index));
    }

    @Override
    public TpsNode getChild(int index) throws IndexOutOfBoundsException {
        return getChildElement(index);
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public Enumeration getChildren() {
        return new ChildIterator();
    }

    @Override
    public boolean hasAttr(String attrName) {
        // An attribute whose stored value is empty counts as absent here, as does any exception
        // from the native lookup, even though getAttr still returns the empty array.
        try {
            byte[] value = nativeElement.getAttr(attrName);
            return !(value == null || value.length == 0);
        }
        catch (Exception e) {
            return false;
        }
    }

    @Override
    public byte[] getAttr(String attrName) {
        return nativeElement.getAttr(attrName);
    }

    @Override
    public Enumeration getAttrNames() {
        return new AttributeNameIterator();
    }

    @Override
    public int getAttrCount() {
        return nativeElement.getAttrCount();
    }

    @Override
    public int getChildCount() {
        return nativeElement.getChildCount();
    }

    @Override
    public String getName() {
        return nativeElement.getName();
    }

    @Override
    public String toString() {
        // Delegates to the toString(int) overload with argument 0.
        return toString(0);
    }


    @Override
    public void unlink() {
        // Only the native node is detached. This wrapper keeps its handle.
        nativeElement.unlink();
    }

    private class ChildIterator implements Enumeration {
        /**
         * The count is captured when the enumeration is created, so children attached or unlinked
         * later do not change when it ends. nextElement itself does no bounds check.
         */
        int childCount = getChildCount();
        int index = 0;

        @Override
        public boolean hasMoreElements() {
            getChildCount();
            return index != childCount;
        }

        @Override
        public Object nextElement() {
            NativeMutableTPSElement nativeNode = nativeElement.getChild(index++);
            return new TpsElement(nativeNode);
        }
    }

    private class AttributeNameIterator implements Enumeration {
        /**
         * Like ChildIterator, this snapshots the count at creation and yields names by native
         * index 0 to attrCount-1.
         */
        int attrCount = getAttrCount();
        int index = 0;

        @Override
        public boolean hasMoreElements() {
            return index != attrCount;
        }

        @Override
        public Object nextElement() {
            return nativeElement.getAttrName(index++);
        }
    }
}
