/*
 * Describes a named, tree-shaped fileset node. Children are reached by name or by index, and a
 * child's value is read by name as a string or a number, with ConfigException raised when a lookup
 * fails.
 */
package com.jalnetec.ab.fileset;

import com.jalnetec.nb.data.DataFile;

public interface Fileset extends DataFile {

    int getSize();

    Fileset getChild(String name) throws ConfigException;
    Fileset getChildAt(int index) throws IndexOutOfBoundsException;
    boolean hasAttribute(String name);

    String getString(String childName) throws ConfigException;
    int getInt(String childName)       throws ConfigException;
    long getLong(String childName)     throws ConfigException;
    float getFloat(String childName)   throws ConfigException;
    double getDouble(String childName) throws ConfigException;

    String getName();
}
