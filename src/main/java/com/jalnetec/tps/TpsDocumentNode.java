/*
 * Read-only node view over a flattened document. Nodes sit in document.nodes so that a node's
 * first child, if any, is the very next slot. Siblings are chained through nextIndex, and
 * parentIndex points back up, with -1 for the root. A node's values lie in document.attrValues
 * starting at attrStart, in the order of its template's sorted names. Mutators do nothing, and the
 * child list and count are cached after the first walk.
 */
package com.jalnetec.tps;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import evridor.sdk.CollectionUtil;

class TpsDocumentNode extends TpsNode {

    TpsDocument document;
    DistanceUnit template;
    /**
     * This node's slot in document.nodes. nextIndex is the next sibling's slot or -1, parentIndex
     * is the parent's slot or -1, and attrStart is the first of this node's values in
     * document.attrValues.
     */
    int index;
    int nextIndex;
    int parentIndex;
    int attrStart;

    // cache stuff.
    Vector childCache;
    /**
     * -1 means not counted yet; getChildCount fills it once, and clearChildCache does not reset
     * it.
     */
    int childCountCache = -1;

    TpsDocumentNode(TpsDocument document,
            DistanceUnit template, int index) {
        super();
        this.document = document;

        this.template = template;
        this.index = index;
    }

    @Override
    public Enumeration getAttrNames() {
        // The template's order is also the order of this node's values in attrValues.
        return this.template.attrNames.elements();
    }

    @Override
    public Enumeration getChildren() {
        return new ChildIterator();
    }

    @Override
    public void clearChildCache() {
        if (childCache != null) {
            childCache.removeAllElements();
            // Dropping the vector makes the next getChild rebuild it from the node array.
            childCache = null;
        }
    }

    @Override
    public TpsNode getParent() {
        // -1 marks the root; otherwise the parent is taken from the shared node array.
        if (this.parentIndex == -1) {
            return null;
        } else {
            return this.document.nodes[this.parentIndex];
        }
    }

    @Override
    public void dispose() {

        // Children are disposed before document and template are cleared, because the child walk
        // needs document.nodes. Only the root drops the shared arrays, and any exception during
        // the walk is ignored.
        super.dispose();

        try {
            Enumeration childEnum = getChildren();
            while (childEnum.hasMoreElements()) {
                TpsDocumentNode child = (TpsDocumentNode) childEnum.nextElement();
                child.dispose();
            }

            if (parentIndex == -1) {
                document.nodes = null;
                document.attrValues = null;
            }
        } catch (Exception ex) {

        }

        this.document = null;
        this.template = null;

    }

    @Override
    public void addChild(TpsNode node) {
        // not allowed
    }

    @Override
    public void setAttr(String key, byte[] value) {
        // not allowed
    }

    @Override
    public TpsNode getChild(int n) throws IndexOutOfBoundsException {
        // The list is built on the first call by walking the children once; an out-of-range n then
        // throws from Vector.elementAt.
        if (childCache == null) {
            childCache = new Vector();
            Enumeration children = this.getChildren();
            while (children.hasMoreElements()) {
                childCache.addElement(children.nextElement());
            }
        }
        return (TpsNode) childCache.elementAt(n);
    }

    @Override
    public byte[] getAttr(String name) {
        // The name's position i in the template is the offset from attrStart, so the third name
        // reads attrValues[attrStart + 2]. An unknown name throws TPSAttributeNotFound instead of
        // returning null.
        for (int i = 0; i < this.template.attrNames.size(); i++) {
            if (name.equals(this.template.attrNames.elementAt(i))) {
                return this.document.attrValues[this.attrStart + i];
            }
        }
        throw new TPSAttributeNotFound(name);
    }

    @Override
    public int getAttrCount() {
        return this.template.attrNames.size();
    }

    @Override
    public int getChildCount() {
        if (childCountCache == -1) {
            // Walks the sibling chain once and keeps the result for later calls.
            childCountCache = CollectionUtil.count(getChildren());
        }

        return childCountCache;
    }

    @Override
    public String getName() {
        return this.template.name;
    }

    @Override
    public void setName(String name) {
        // not allowed

    }

    @Override
    public void unlink() {
        // not allowed
    }

    class ChildIterator implements Enumeration {

        int nextChild;

        ChildIterator() {
            super();
            // A first child can only be in the next slot. If that slot is past the end or belongs
            // to another parent, the node has no children.
            nextChild = index + 1;
            if (nextChild == document.nodes.length) {
                nextChild = -1;
            } else {
                if (document.nodes[nextChild].parentIndex != index) {
                    nextChild = -1;
                }
            }
        }

        @Override
        public boolean hasMoreElements() {
            return nextChild != -1;
        }

        @Override
        public Object nextElement() {
            if (!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            TpsDocumentNode result = document.nodes[nextChild];
            // Following nextIndex moves to the next sibling; -1 ends the walk.
            nextChild = result.nextIndex;
            return result;
        }

    }

}
