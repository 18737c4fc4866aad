/*
 * Supplies the templates a document refers to, found by numeric id or by matching a node, together
 * with named flags and long-valued properties.
 */
package com.jalnetec.tps;

import java.util.Hashtable;

public abstract class TemplateSource {
    public abstract byte[] getRawData();
    public abstract Hashtable getTable();
    
	protected abstract DistanceUnit templateFor(TpsNode node);
	protected abstract DistanceUnit templateById(int id);
	public abstract boolean hasFlag(String key);
	public abstract Long getLongProperty(String key);
}
